/*
 * Shows a paged, pull-to-refresh list of loan managers for the saved city inside a parent
 * LoanFragment, and opens a detail screen when a row is tapped. initViewsAndData wires the
 * LRecyclerView, its wrapping adapter, the divider and a spacer header, then marks the fragment
 * prepared and calls lazyLoad. Once the views are ready and both this fragment and the parent are
 * visible, lazyLoad selects the parent's tab and starts a refresh. The refresh listener calls
 * loadFirstPage and the load-more listener calls loadNextPage. Both loaders parse the same JSON
 * shape into LoanCompanyInfo items and share currentPage.
 */
package com.calrolio.ui.loan;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.orhanobut.logger.Logger;
import com.github.jdsjlzx.ItemDecoration.DividerDecoration;
import com.github.jdsjlzx.interfaces.OnItemClickListener;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.google.android.flexbox.FlexboxLayout;
import com.calrolio.MyApplication;
import com.calrolio.R;
import com.calrolio.net.ActivitySubscriber;
import com.calrolio.net.RequestParams;
import com.calrolio.net.ResponseHelper;
import com.calrolio.util.DensityUtils;
import com.calrolio.util.ImageLoader;
import com.calrolio.base.BaseFragment;
import com.calrolio.base.lrecyclerview.ListBaseAdapter;
import com.calrolio.base.lrecyclerview.SuperViewHolder;
import com.calrolio.ui.home.SelectCityActivity;
import com.calrolio.ui.loan.company.LoanCompanyInfo;
import com.calrolio.ui.user.AppUpdater;
import com.calrino.rx.RxSchedulers;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoanManagerFragment extends BaseFragment {

    /**
     * Parent whose visibility gates lazyLoad and whose tab is selected on load. It is set only
     * through newInstance, so an instance made any other way returns early from every lazyLoad.
     */
    private LoanFragment loanFragment;

    private LRecyclerView recyclerView;
    private LoanManagerAdapter adapter;
    /**
     * Wraps adapter to add header and footer rows; item clicks and every notifyDataSetChanged go
     * through this wrapper, not the inner adapter.
     */
    private LRecyclerViewAdapter wrapperAdapter;

    private LinearLayout emptyView;

    /**
     * Set only at the end of initViewsAndData, so a lazyLoad that comes before then returns
     * without loading.
     */
    private boolean isPrepared = false;	/* 标志位，View已经初始化完成。 */

    /**
     * Last page number merged into the list. loadFirstPage resets it to 1 and loadNextPage asks
     * for the page one past it.
     */
    private int currentPage = 1;

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_loan_manager, container, false);
    }

    /**
     * The parent is stored on the instance, not in the arguments Bundle, which is left empty.
     */
    public static LoanManagerFragment newInstance(LoanFragment fragment) {

        LoanManagerFragment loanManagerFragment = new LoanManagerFragment();
        loanManagerFragment.loanFragment = fragment;

        Bundle args = new Bundle();
        loanManagerFragment.setArguments(args);

        return loanManagerFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (getArguments() != null) {
        }

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void initViewsAndData() {

        emptyView = (LinearLayout) findView(R.id.list_nodata);

        recyclerView = (LRecyclerView) findView(R.id.loan_manager_list);
        adapter = new LoanManagerAdapter(getContext());
        wrapperAdapter = new LRecyclerViewAdapter(adapter);
        recyclerView.setAdapter(wrapperAdapter);

        // 15 dp in pixels, shared by the divider and the spacer header added below, so changing it
        // changes both gaps together.
        float itemDecorationHeight = DensityUtils.dp2px(getContext(), 15);
        DividerDecoration divider = new DividerDecoration.Builder(getContext())
                .setHeight(itemDecorationHeight)
                .setPadding(0.0f)
                .setColorResource(R.color.basic_bg_color)
                .build();
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(divider);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        /**设置刷新样式**/
        recyclerView.setRefreshProgressStyle(23);
        recyclerView.setArrowImageView(R.drawable.ic_pulltorefresh_arrow);
        recyclerView.setLoadingMoreProgressStyle(23);

        recyclerView.setHeaderViewColor(R.color.theme_black, R.color.theme_black, R.color.basic_bg_color);
        recyclerView.setFooterViewColor(R.color.theme_black, R.color.theme_black, R.color.basic_bg_color);
        // Three footer hint texts, used for the loading state, the state when everything is
        // loaded, and the state after a network failure with a tap to retry.
        recyclerView.setFooterViewHint("拼命加载中", "已经全部为你呈现了", "网络不给力啊，点击再试一次吧");

        // Pull-down refresh reloads from page 1 and replaces what is shown.
        recyclerView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadFirstPage();
            }
        });

        recyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {

                loadNextPage();
            }
        });

        // Spacer header matching the divider height
        TextView headerView = new TextView(getActivity());
        headerView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        headerView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.basic_bg_color));
        headerView.setHeight(((int) itemDecorationHeight));
        wrapperAdapter.addHeaderView(headerView);

        // Positions at or past the item count are ignored, so a click on a row that is no longer
        // in the list never reaches gotoInfoPage.
        wrapperAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (adapter.getItems().size() > position)
                    gotoInfoPage(position);
            }
        });


        // Marked ready before lazyLoad so that this first call can pass the guard.
        isPrepared = true;
        lazyLoad();

    }

    @Override
    protected void lazyLoad() {
        Logger.d("LoanManagerFragment lazyLoad,isPrepared:" + isPrepared + ",isVisible:" + isVisible);

        if (null != loanFragment) {

            Logger.d("LoanManagerFragment.isVisiable():" + loanFragment.isUserVisible());
        }

        // Loads only when the views exist and both this fragment and the parent report themselves
        // visible.
        if (!isPrepared || !isVisible || null == loanFragment || !loanFragment.isUserVisible())
            return;

        loanFragment.setSelectedTab(1);

        if (null != recyclerView)
            recyclerView.refresh();

        setLoaded(false);

    }

    private void loadFirstPage() {
        // Starts a user data refresh next to the list request; its result is not used here.
        AppUpdater.refreshUserData(null, null);

        RequestParams params = new RequestParams();
        params.put("page", "1");
        // The city is read at request time, so after the saved city changes the next refresh
        // fetches that city's managers.
        params.put("city", SelectCityActivity.getSavedCityId());

        addDisposable(MyApplication.getApi().getLoanManagerList(params.getParams())
                .compose(RxSchedulers.io_main(getActivity()))
                .subscribeWith(new ActivitySubscriber(getActivity()) {
                    @Override
                    protected void onHandleSuccess(Object o) {
                        // The response is cast to String; a value of any other type would throw a
                        // ClassCastException here.
                        handleSuccess((String) o);
                    }

                    protected void handleSuccess(String result) {

                        Logger.d("刷新信贷经理信息,onHandleSuccess：" + result);


                        // When handleResponse returns true, the list stays as it is. Only
                        // load-more and pull-refresh are re-enabled and the refresh is ended.
                        if (ResponseHelper.handleResponse(LoanManagerFragment.this.getActivity(), result)) {

                            recyclerView.setLoadMoreEnabled(true);
                            recyclerView.setPullRefreshEnabled(true);
                            recyclerView.refreshComplete(0);
                            wrapperAdapter.notifyDataSetChanged();
                            return;
                        }
                        JSONObject data = ResponseHelper.getData(result);

                        // Reset only after a response passes handleResponse, so a failed refresh
                        // keeps the old page count.
                        currentPage = 1;

                        List<LoanCompanyInfo> products = new ArrayList<>();
                        // A missing data array, or entries that are not objects, are skipped, so
                        // such a response gives an empty page instead of an exception.
                        JSONArray infoArray = data.optJSONArray("data");
                        if (null == infoArray)
                            infoArray = new JSONArray();
                        for (int i = 0; i < infoArray.length(); ++i) {

                            JSONObject infoObj = infoArray.optJSONObject(i);
                            if (null == infoObj)
                                continue;

                            // Manager fields go into LoanCompanyInfo setters under unrelated
                            // names, and bindItem reads them back through the matching getters. A
                            // change to one mapping must be matched in the other.
                            LoanCompanyInfo product = new LoanCompanyInfo();
                            product.setId(infoObj.optString("uid"));         //经理人id
                            product.setApplyNum(infoObj.optString("name"));  //经理姓名
                            product.setLogoUrl(infoObj.optString("head_portrait"));
                            product.setMonthRate(infoObj.optString("acceptance_num"));           //成功受理
                            product.setMinAmount(infoObj.optString("score")); //评分
                            product.setReleaseTime(infoObj.optString("apply_num"));      //{num}人申请
                            product.setName(infoObj.optString("appellation"));     //信贷经理人

                            List<String> tags = new ArrayList<>();
                            // Each object in product adds its p_name as a tag. Non-object entries
                            // are dropped here, and empty names are skipped later in bindItem.
                            JSONArray company = infoObj.optJSONArray("product");
                            if (null == company)
                                company = new JSONArray();
                            for (int j = 0; j < company.length(); ++j) {
                                JSONObject companyObj = company.optJSONObject(j);
                                if (null == companyObj)
                                    continue;
                                tags.add(companyObj.optString("p_name"));
                            }
                            product.setTags(tags);

                            products.add(product);
                        }


                        // Clearing before appending makes a refresh replace the list; for example,
                        // three loaded pages become just the new first page.
                        adapter.clearItems();
                        recyclerView.setLoadMoreEnabled(true);
                        recyclerView.setPullRefreshEnabled(true);
                        adapter.appendItems(products);

                        // Checked against the whole list after the change, so the empty view shows
                        // only when page 1 returns no managers.
                        if (adapter.getItems().size() == 0)
                            emptyView.setVisibility(View.VISIBLE);
                        else
                            emptyView.setVisibility(View.GONE);

                        recyclerView.refreshComplete(0);
                        wrapperAdapter.notifyDataSetChanged();

                    }

                    @Override
                    protected void onHandleError(String result) {
                        // On error the list is kept and the controls are restored, so the user can
                        // pull or scroll again.
                        super.onHandleError(result);

                        recyclerView.setLoadMoreEnabled(true);
                        recyclerView.setPullRefreshEnabled(true);
                        recyclerView.refreshComplete(0);
                        wrapperAdapter.notifyDataSetChanged();
                    }
                })
        );
    }

    private void loadNextPage() {
        RequestParams params = new RequestParams();
        // For example, with currentPage 2 this asks for page 3.
        params.put("page", "" + (currentPage + 1));
        params.put("city", SelectCityActivity.getSavedCityId());

        addDisposable(MyApplication.getApi().getLoanManagerList(params.getParams())
                .compose(RxSchedulers.io_main(getActivity()))
                .subscribeWith(new ActivitySubscriber(getActivity()) {
                    @Override
                    protected void onHandleSuccess(Object o) {
                        handleSuccess((String) o);
                    }

                    protected void handleSuccess(String result) {

                        Logger.d("加载信贷经理信息,onHandleSuccess：" + result);

                        if (ResponseHelper.handleResponse(LoanManagerFragment.this.getActivity(), result)) {
                            recyclerView.setLoadMoreEnabled(true);
                            recyclerView.setPullRefreshEnabled(true);
                            recyclerView.refreshComplete(0);
                            wrapperAdapter.notifyDataSetChanged();
                            return;
                        }
                        JSONObject data = ResponseHelper.getData(result);

                        // Same page returned again means there is nothing more to load
                        int pageIndex = data.optInt("current_page");
                        // For example, with currentPage 3 the request is for page 4. An answer of
                        // current_page 3 stops load-more through setNoMore. An answer of
                        // current_page 4 sets currentPage to 4 and appends the rows.
                        if (pageIndex == currentPage) {
                            recyclerView.setNoMore(true);
                            recyclerView.refreshComplete(0);
                            wrapperAdapter.notifyDataSetChanged();
                            return;
                        }
                        currentPage = pageIndex;

                        List<LoanCompanyInfo> products = new ArrayList<>();
                        JSONArray infoArray = data.optJSONArray("data");
                        if (null == infoArray)
                            infoArray = new JSONArray();
                        for (int i = 0; i < infoArray.length(); ++i) {

                            JSONObject infoObj = infoArray.optJSONObject(i);
                            if (null == infoObj)
                                continue;

                            LoanCompanyInfo product = new LoanCompanyInfo();
                            product.setId(infoObj.optString("uid"));         //经理人id
                            product.setApplyNum(infoObj.optString("name"));  //经理姓名
                            product.setLogoUrl(infoObj.optString("head_portrait"));
                            product.setMonthRate(infoObj.optString("acceptance_num"));           //成功受理
                            product.setMinAmount(infoObj.optString("score")); //评分
                            product.setReleaseTime(infoObj.optString("apply_num"));      //{num}人申请
                            product.setName(infoObj.optString("appellation"));     //信贷经理人

                            List<String> tags = new ArrayList<>();
                            JSONArray company = infoObj.optJSONArray("product");
                            if (null == company)
                                company = new JSONArray();
                            for (int j = 0; j < company.length(); ++j) {
                                JSONObject companyObj = company.optJSONObject(j);
                                if (null == companyObj)
                                    continue;
                                tags.add(companyObj.optString("p_name"));
                            }
                            product.setTags(tags);

                            products.add(product);
                        }

                        // Appends without clearing, so pages build up in the order they arrive.
                        adapter.appendItems(products);
                        // The list is only checked here; a later page with no rows keeps the view
                        // hidden as long as earlier rows remain.
                        if (adapter.getItems().size() == 0)
                            emptyView.setVisibility(View.VISIBLE);
                        else
                            emptyView.setVisibility(View.GONE);
                        recyclerView.setLoadMoreEnabled(true);
                        recyclerView.setPullRefreshEnabled(true);
                        recyclerView.refreshComplete(0);
                        wrapperAdapter.notifyDataSetChanged();

                    }

                    @Override
                    protected void onHandleError(String result) {
                        super.onHandleError(result);

                        recyclerView.setLoadMoreEnabled(true);
                        recyclerView.setPullRefreshEnabled(true);
                        recyclerView.refreshComplete(0);
                        wrapperAdapter.notifyDataSetChanged();
                    }
                })
        );
    }

    @Override
    protected void onInvisible() {
        // Ends the refresh state and redraws when the fragment becomes invisible; onPause below
        // does the same when the fragment pauses.
        super.onInvisible();

        if (null != recyclerView) {
            recyclerView.refreshComplete(0);
            recyclerView.refreshDrawableState();
        }

        if (null != wrapperAdapter)
            wrapperAdapter.notifyDataSetChanged();
    }

    @Override
    public void onPause() {
        super.onPause();

        if (null != recyclerView) {
            recyclerView.refreshComplete(0);
            recyclerView.refreshDrawableState();
        }

        if (null != wrapperAdapter)
            wrapperAdapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Sends the tapped manager's id to the detail screen as KEY_PRODUCT_ID, with request code
     * 1200. Any exception, such as an index out of range, is only logged.
     */
    private void gotoInfoPage(int position) {

        try {
            LoanCompanyInfo info = adapter.getItems().get(position);

            Intent intent = new Intent(getActivity(), LoanManagerDetailActivity.class);
            intent.putExtra("KEY_PRODUCT_ID", info.getId());
            startActivityForResult(intent, 1200);
        } catch (Exception e) {

            Logger.d("gotoInfoPage exception:" + e.getMessage());
        }
    }

    /**
     * Inner class so that it can use the host's getActivity for tag views and image loading; rows
     * are built from the inherited items list.
     */
    private class LoanManagerAdapter extends ListBaseAdapter<LoanCompanyInfo> {

        @Override
        public int getLayoutId() {
            return R.layout.item_loan_manager_list;
        }

        LoanManagerAdapter(Context context) {
            super(context);
        }

        @Override
        public void bindItem(SuperViewHolder holder, int position) {

            LoanCompanyInfo info = items.get(position);


            TextView textView = (TextView) holder.findView(R.id.item_loan_manager_name_tv);
            textView.setText(info.getName());

            textView = (TextView) holder.findView(R.id.item_loan_manager_company_tv);
            textView.setText(info.getApplyNum());

            textView = (TextView) holder.findView(R.id.item_loan_manager_num_tv);
            // The apply count and the accepted count come back as strings and are placed inside
            // fixed text, with no number formatting.
            textView.setText(info.getReleaseTime() + "人申请");

            textView = (TextView) holder.findView(R.id.item_loan_manager_score_tv);
            textView.setText(info.getMinAmount());

            textView = (TextView) holder.findView(R.id.item_loan_manager_success_num_tv);
            textView.setText("成功受理" + info.getMonthRate() + "笔贷款");

            ImageView imageView = (ImageView) holder.findView(R.id.item_loan_manager_logo_iv);
            String logoUrl = info.getLogoUrl();
            // The default head image is used both while the logo loads and when it fails,
            // including when logoUrl is empty.
            ImageLoader.loadImageWithPlaceholder(getActivity(), logoUrl, imageView, R.drawable.ic_default_head, R.drawable.ic_default_head);

            FlexboxLayout tagsView = (FlexboxLayout) holder.findView(R.id.item_loan_manager_tags_fb);
            // Rows are recycled, so the previous item's tags are removed before this item's tags
            // are added.
            tagsView.removeAllViews();
            List<String> tags = info.getTags();
            for (int i = 0; i < tags.size(); ++i) {

                String tag = tags.get(i);
                // Empty tag names are skipped, so no blank chips appear.
                if (TextUtils.isEmpty(tag))
                    continue;

                View tagView = createTagView(tag);
                tagsView.addView(tagView);
            }
        }

        /**
         * Builds one chip per tag with 10sp text, 5 dp horizontal and 2 dp vertical padding, a 15
         * dp minimum height and centered gravity, drawn with a dark blue border and dark blue
         * text.
         */
        View createTagView(String tag) {

            TextView textView = new TextView(getActivity());

            LinearLayout.LayoutParams lParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            textView.setMinHeight(DensityUtils.dp2px(getActivity(), 15));
            lParam.gravity = Gravity.CENTER;
            int pv = DensityUtils.dp2px(getActivity(), 2);
            int ph = DensityUtils.dp2px(getActivity(), 5);
            textView.setPadding(ph, pv, ph, pv);
            textView.setTextSize(10);
            textView.setLayoutParams(lParam);
            textView.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.shape_border_blue_dark));
            textView.setTextColor(ContextCompat.getColor(getActivity(), R.color.blue_dark));
            textView.setText(tag);

            return textView;
        }

    }



}
