/*
 * Shows a pull-to-refresh, paged list of cash-loan entries and opens a tapped entry's url in
 * WebViewActivity. initViewsAndData wires the LRecyclerView to the inner CashLoanAdapter through
 * an LRecyclerViewAdapter wrapper. Its refresh and load-more callbacks call refreshList and
 * loadMore, which both fetch the getCashLoanList endpoint. Both parse the response's data array
 * into CashBean items, attach up to three badge image urls to the first three items, and toggle
 * the empty view; refreshList replaces the items while loadMore appends them. The shared
 * currentPage field records the last page loaded, so load-more asks for the next page and treats a
 * repeated page as the end. A tap reports the click before navigating.
 */
package com.calrolio.ui.home;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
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
import com.calrolio.MyApplication;
import com.calrolio.R;
import com.calrolio.net.ActivitySubscriber;
import com.calrolio.net.RequestParams;
import com.calrolio.net.ResponseHelper;
import com.calrolio.util.DensityUtils;
import com.calrolio.util.ImageLoader;
import com.calrolio.base.BaseActivity;
import com.calrolio.base.lrecyclerview.ListBaseAdapter;
import com.calrolio.base.lrecyclerview.SuperViewHolder;
import com.calrolio.ui.WebViewActivity;
import com.calrolio.ui.home.model.CashBean;
import com.calrino.rx.RxSchedulers;

import okhttp3.RequestBody;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 现金贷专区列表页
 */
public class CashLoanListActivity extends BaseActivity {

    /**
     * The pull-to-refresh list. Its refresh and load-more callbacks drive all network loading, and
     * every request handler ends by calling refreshComplete on it so the loading indicator stops.
     */
    private LRecyclerView recyclerView;
    /**
     * Wraps adapter to add the spacer header and item-click support. After every load,
     * notifyDataSetChanged is called on this wrapper rather than on the inner adapter.
     */
    private LRecyclerViewAdapter wrapperAdapter;
    /**
     * Owns the CashBean list. refreshList clears and refills it, loadMore appends to it, and both
     * openDetail and the badge code index into it directly.
     */
    private CashLoanAdapter adapter;
    /**
     * Page number of the last successful load: 0 before any load, set to 1 by refreshList, and set
     * to the server's current_page by loadMore. loadMore requests currentPage + 1, so right after
     * a refresh it asks for page 2.
     */
    private int currentPage = 0;
    /**
     * Visible only while the adapter holds no items after a successful load; the error paths leave
     * its visibility unchanged.
     */
    private LinearLayout emptyView;

    /**
     * Supplies the layout and turns on the title bar through fields inherited from BaseActivity.
     */
    @Override
    public void configureLayout() {
        layoutId = R.layout.activity_cash_loan_list;
        hasTitleBar = true;
    }

    @Override
    protected void initViewsAndData() {
        ((TextView) findView(R.id.titlebar_center_tv)).setText("现金贷专区");

        // The title bar's left image acts as a back button and closes this screen.
        findView(R.id.titlebar_left_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        emptyView = findView(R.id.list_nodata);
        recyclerView = findView(R.id.cash_list);
        adapter = new CashLoanAdapter(getContext());
        // The inner adapter is wrapped before setAdapter because the header view and the
        // item-click listener below are registered on the wrapper.
        wrapperAdapter = new LRecyclerViewAdapter(adapter);
        recyclerView.setAdapter(wrapperAdapter);
        // 15dp converted to pixels. It is reused below as the spacer height, so the gap above the
        // first card equals the gap between cards.
        float dividerHeight = DensityUtils.dp2px(getContext(), 15f);
        DividerDecoration divider = new DividerDecoration.Builder(getContext())
                .setHeight(dividerHeight)
                .setPadding(0f)
                .setColorResource(R.color.basic_bg_color).build();

        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(divider);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        recyclerView.setRefreshProgressStyle(23);
        recyclerView.setArrowImageView(R.drawable.ic_pulltorefresh_arrow);
        recyclerView.setLoadingMoreProgressStyle(23);
        recyclerView.setHeaderViewColor(R.color.theme_black, R.color.theme_black, R.color.basic_bg_color);
        recyclerView.setFooterViewColor(R.color.theme_black, R.color.theme_black, R.color.basic_bg_color);
        recyclerView.setFooterViewHint("拼命加载中", "已经全部为你呈现了", "网络不给力啊，点击再试一次吧");

        // Pull-to-refresh reloads from the first page through refreshList; reaching the end of the
        // list fetches the next page through loadMore.
        recyclerView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshList();
            }
        });

        recyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadMore();
            }
        });
        recyclerView.setLoadMoreEnabled(true);
        recyclerView.setPullRefreshEnabled(true);

        // A blank spacer one divider tall, in the background color, added as a header above the
        // first item.
        TextView textView = new TextView(getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        textView.setLayoutParams(params);
        textView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.basic_bg_color));

        textView.setHeight((int) dividerHeight);
        wrapperAdapter.addHeaderView(textView);


        // position is passed straight to openDetail, which indexes adapter.getItems() with it; an
        // out-of-range value ends up in openDetail's catch.
        wrapperAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                openDetail(position);
            }
        });
    }

    @Override
    protected void onResume() {
        // Every return to this screen, including back from WebViewActivity, reloads the list from
        // the first page. recyclerView is only null if initViewsAndData has not run yet.
        super.onResume();
        if (recyclerView!=null) {
            recyclerView.refresh();
        }
    }

    /**
     * Looks up the tapped bean, reports the click, then opens the bean's url in WebViewActivity
     * under the extra key url. The report is asynchronous, so navigation does not wait for it. A
     * null bean does nothing. Any exception, such as an index outside the list, is printed and
     * swallowed, and the user stays on this screen.
     */
    private void openDetail(int pos){
        try {

            CashBean bean=adapter.getItems().get(pos);
            if (bean!=null){
                String url=bean.getUrl();
                trackItemClick(bean.getId());

                Intent intent = new Intent();
                intent.setClass(getContext(), WebViewActivity.class);
                intent.putExtra("url", url);
                startActivity(intent);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 上报列表项点击
     */
    private void trackItemClick(String itemId){
        // Clicks on items without an id are not reported.
        if(TextUtils.isEmpty(itemId)) return;

        // The item id is sent in the request body under the key id.
        RequestBody body = new RequestParams().put("id", itemId).toRequestBody();

        addDisposable(MyApplication.getApi().reportCashLoanClick(body)
                .compose(RxSchedulers.io_main(getContext()))
                .subscribeWith(new ActivitySubscriber<String>(getContext()) {
                    @Override
                    protected void onHandleSuccess(String subjects) {
                        Logger.d("点击现金贷列表项 onHandleSuccess："+subjects);
                        boolean isError = ResponseHelper.handleResponse(CashLoanListActivity.this.getContext(), subjects);
                        if (!isError) {

                        }
                    }
                }));
    }

    /**
     * 加载更多现金贷列表
     */
    private void loadMore() {
        // page is sent as a string one past the last loaded page; with currentPage 2 the request
        // asks for page 3.
        Map<String,String> map = new HashMap<>();
        map.put("page", ""+(currentPage+1));
        addDisposable(MyApplication.getApi().getCashLoanList(map)
                .compose(RxSchedulers.io_main(getContext()))
                .subscribeWith(new ActivitySubscriber<String>(getContext()) {
                    @Override
                    protected void onHandleSuccess(String subjects) {
                        Logger.d("加载现金贷列表 onHandleSuccess："+subjects);
                        // On an error response, the onHandleError below resets the list's refresh
                        // and load-more state.
                        boolean isError = ResponseHelper.handleResponse(CashLoanListActivity.this.getContext(), subjects);
                        if (isError) {
                            onHandleError("");
                        } else {
                            JSONObject json = ResponseHelper.getData(subjects);
                            int curPage = json.optInt("current_page");
                            // A reply whose current_page equals the page already held is treated
                            // as the end of the list. For example, holding page 3, requesting 4
                            // and getting current_page 3 marks the list as having no more items,
                            // adds no rows and keeps currentPage at 3.
                            if(curPage==currentPage){
                                recyclerView.setNoMore(true);
                                recyclerView.refreshComplete(0);
                                wrapperAdapter.notifyDataSetChanged();
                            } else{
                                // Otherwise the page number returned by the server, not simply
                                // currentPage + 1, becomes the new position.
                                currentPage=curPage;

                                // 前三项的角标图片
                                String img1=json.optString("img1");
                                // Non-empty relative paths get the backend host prefixed. An empty
                                // value stays empty, so a missing badge yields an empty url rather
                                // than the bare host.
                                img1= TextUtils.isEmpty(img1) ? img1 : "http://www.app-backend.example/"+img1;
                                String img2=json.optString("img2");
                                img2= TextUtils.isEmpty(img2) ? img2 : "http://www.app-backend.example/"+img2;
                                String img3=json.optString("img3");
                                img3= TextUtils.isEmpty(img3) ? img3 : "http://www.app-backend.example/"+img3;

                                List<CashBean> list=new ArrayList<>();

                                // A missing data array counts as empty, and entries that are not
                                // objects are skipped, so a page can add fewer rows than the array
                                // length.
                                JSONArray jsonArray = json.optJSONArray("data");
                                if (jsonArray == null) {
                                    jsonArray = new JSONArray();
                                }
                                int jsonLength = jsonArray.length();
                                for (int i = 0; i < jsonLength; i++) {
                                    JSONObject itemJson = jsonArray.optJSONObject(i);

                                    if (itemJson != null) {
                                        CashBean cashBean = new CashBean(itemJson);
                                        list.add(cashBean);
                                    }
                                }
                                recyclerView.setLoadMoreEnabled(true);
                                recyclerView.setPullRefreshEnabled(true);
                                // New rows go after the existing ones, and the empty view is
                                // judged on the whole list, not only on this page.
                                adapter.appendItems(list);

                                if (adapter.getItems().size()==0){
                                    emptyView.setVisibility(View.VISIBLE);
                                }else{
                                    emptyView.setVisibility(View.GONE);
                                }

                                // Badges always go on the first three items of the whole list, so
                                // each page loaded here rewrites them with that response's img1 to
                                // img3. With only two items in total, only img1 and img2 are
                                // applied.
                                if (adapter.getItems().size()>=1) {
                                    adapter.getItems().get(0).setMarkType(img1);
                                }
                                if (adapter.getItems().size()>=2) {
                                    adapter.getItems().get(1).setMarkType(img2);
                                }
                                if (adapter.getItems().size()>=3) {
                                    adapter.getItems().get(2).setMarkType(img3);
                                }

                                // refreshComplete ends the footer's loading state. The wrapper is
                                // then notified so the new rows and the changed badges both
                                // redraw.
                                recyclerView.refreshComplete(0);
                                wrapperAdapter.notifyDataSetChanged();
                            }
                        }
                    }

                    @Override
                    protected void onHandleError(String subjects) {
                        // Re-enables both gestures and ends the loading indicator, leaving the
                        // items and currentPage as they were, so the next load-more retries the
                        // same page number.
                        recyclerView.setLoadMoreEnabled(true);
                        recyclerView.setPullRefreshEnabled(true);
                        recyclerView.refreshComplete(0);
                        wrapperAdapter.notifyDataSetChanged();
                    }
                }));
    }

    /**
     * 刷新现金贷列表
     */
    private void refreshList() {
        // No page parameter is sent, so the server picks the page. currentPage is then set to 1
        // without reading current_page.
        Map<String, String> map = new HashMap<>();
        addDisposable(MyApplication.getApi().getCashLoanList(map)
                .compose(RxSchedulers.io_main(getContext()))
                .subscribeWith(new ActivitySubscriber<String>(getContext()) {
                    @Override
                    protected void onHandleSuccess(String subjects) {
                        Logger.d("刷新现金贷列表 onHandleSuccess："+subjects);
                        boolean isError = ResponseHelper.handleResponse(CashLoanListActivity.this.getContext(), subjects);
                        if (isError) {
                            onHandleError("");
                        } else {
                            currentPage=1;
                            List<CashBean> list=new ArrayList<>();
                            JSONObject json = ResponseHelper.getData(subjects);

                            // 前三项的角标图片
                            String img1=json.optString("img1");
                            img1= TextUtils.isEmpty(img1) ? img1 : "http://www.app-backend.example/"+img1;
                            String img2=json.optString("img2");
                            img2= TextUtils.isEmpty(img2) ? img2 : "http://www.app-backend.example/"+img2;
                            String img3=json.optString("img3");
                            img3= TextUtils.isEmpty(img3) ? img3 : "http://www.app-backend.example/"+img3;

                            JSONArray jsonArray = json.optJSONArray("data");
                            if (jsonArray == null) {
                                jsonArray = new JSONArray();
                            }
                            int jsonLength = jsonArray.length();
                            for (int i = 0; i < jsonLength; i++) {
                                JSONObject itemJson = jsonArray.optJSONObject(i);

                                if (itemJson != null) {
                                    CashBean cashBean = new CashBean(itemJson);
                                    list.add(cashBean);
                                }
                            }
                            // Items are cleared only after the new page has parsed, so an error
                            // response keeps the old rows on screen.
                            adapter.clearItems();

                            recyclerView.setLoadMoreEnabled(true);
                            recyclerView.setPullRefreshEnabled(true);
                            adapter.appendItems(list);

                            if (adapter.getItems().size()==0){
                                emptyView.setVisibility(View.VISIBLE);
                            }else{
                                emptyView.setVisibility(View.GONE);
                            }

                            // Same badge placement as in loadMore: items 0 to 2 take img1 to img3
                            // from this response.
                            if (adapter.getItems().size()>=1) {
                                adapter.getItems().get(0).setMarkType(img1);
                            }
                            if (adapter.getItems().size()>=2) {
                                adapter.getItems().get(1).setMarkType(img2);
                            }
                            if (adapter.getItems().size()>=3) {
                                adapter.getItems().get(2).setMarkType(img3);
                            }
                            recyclerView.refreshComplete(0);
                            wrapperAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    protected void onHandleError(String subjects) {
                        // Same reset as loadMore's error path; currentPage and the current rows
                        // are kept.
                        recyclerView.setLoadMoreEnabled(true);
                        recyclerView.setPullRefreshEnabled(true);
                        recyclerView.refreshComplete(0);
                        wrapperAdapter.notifyDataSetChanged();
                    }
                }));
    }

    /**
     * Binds each CashBean to the item_cash_loan_list layout; the items list and the holder view
     * lookup come from ListBaseAdapter.
     */
    private class CashLoanAdapter extends ListBaseAdapter<CashBean> {

        CashLoanAdapter(Context context) {
            super(context);
        }

        @Override
        public int getLayoutId() {
            return R.layout.item_cash_loan_list;
        }

        @Override
        public void bindItem(SuperViewHolder holder, int position) {
            CashBean bean = items.get(position);
            ImageView imgLogo = holder.findView(R.id.cash_item_logo_iv);
            // Logo, name, credit amount and applicant count are set on every bind, overwriting
            // whatever a recycled holder last showed.
            ImageLoader.loadImage(CashLoanListActivity.this.getContext(),bean.getLogoUrl(),imgLogo);

            TextView tvTitle = holder.findView(R.id.cash_item_title_tv);
            tvTitle.setText(bean.getName());

            TextView tvAmount = holder.findView(R.id.cash_item_amount_tv);
            tvAmount.setText(bean.getCreditAmount());

            TextView tvNum = holder.findView(R.id.cash_item_num_t);
            // The applicant count gets the 人申请 suffix, so 120 is shown as 120人申请.
            tvNum.setText(bean.getApplyNum()+"人申请");

            ImageView imgMark = holder.findView(R.id.cash_item_mark_iv);
            // position indexes items directly. Positions 0 to 2 show the badge url that
            // refreshList or loadMore stored through setMarkType.
            if (position==0){
                imgMark.setVisibility(View.VISIBLE);
                ImageLoader.loadImage(CashLoanListActivity.this.getContext(),bean.getMarkType(),imgMark);
            }else if (position==1){
                imgMark.setVisibility(View.VISIBLE);
                ImageLoader.loadImage(CashLoanListActivity.this.getContext(),bean.getMarkType(),imgMark);
            }else if (position==2){
                imgMark.setVisibility(View.VISIBLE);
                ImageLoader.loadImage(CashLoanListActivity.this.getContext(),bean.getMarkType(),imgMark);
            }else{
                // Later rows hide the badge and reset its image, because a recycled holder may
                // still carry a badge from one of the first three rows. INVISIBLE rather than GONE
                // keeps the row layout unchanged.
                imgMark.setVisibility(View.INVISIBLE);
                imgMark.setImageResource(R.drawable.trans_bg);
            }
        }
    }
}
