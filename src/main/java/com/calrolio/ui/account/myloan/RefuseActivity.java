/*
 * Shows a paged list of loans requested with status "5", with pull-to-refresh and load-more on an
 * LRecyclerView. refreshList requests page 1 and replaces the adapter's items; loadMore requests
 * currentPage + 1 and appends to them. Both methods share currentPage and update it only on a
 * response that ResponseHelper does not handle. Every outcome, whether success, handled response
 * or error, re-enables the gestures, calls refreshComplete and notifies wrapperAdapter, so the
 * header and footer never stay stuck loading. The first load starts from recyclerView.refresh() at
 * the end of initViewsAndData.
 */
package com.calrolio.ui.account.myloan;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.orhanobut.logger.Logger;
import com.github.jdsjlzx.ItemDecoration.DividerDecoration;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.calrolio.MyApplication;
import com.calrolio.R;
import com.calrolio.net.ActivitySubscriber;
import com.calrolio.net.ResponseHelper;
import com.calrolio.util.DensityUtils;
import com.calrolio.base.BaseActivity;
import com.calrolio.base.lrecyclerview.ListBaseAdapter;
import com.calrolio.base.lrecyclerview.SuperViewHolder;
import com.calrino.rx.RxSchedulers;

import com.calrolio.ui.user.UserSession;
import com.calrolio.view.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 已拒绝页面
 */
public class RefuseActivity extends BaseActivity implements View.OnClickListener {

    private LRecyclerView recyclerView;
    private RefuseAdapter adapter;
    private LRecyclerViewAdapter wrapperAdapter;
    private LinearLayout emptyView;
    /**
     * Last page number the server confirmed. It starts at 1, refreshList resets it to 1, and
     * loadMore sets it to the returned current_page.
     */
    private int currentPage = 1;

    @Override
    public void configureLayout() {
        layoutId = R.layout.activity_refuse;
        hasTitleBar = true;
    }

    @Override
    protected void initViewsAndData() {
        setImmersive(false);
        ((TextView) findView(R.id.titlebar_center_tv)).setText("已拒绝");

        findView(R.id.titlebar_left_img).setOnClickListener(this);

        emptyView = findView(R.id.list_nodata);

        recyclerView = findView(R.id.act_refuse_list);
        // RefuseAdapter holds the rows, and LRecyclerViewAdapter wraps it to add the refresh
        // header and load-more footer. Change notifications therefore go to wrapperAdapter.
        adapter = new RefuseAdapter(getContext());
        wrapperAdapter = new LRecyclerViewAdapter(adapter);
        recyclerView.setAdapter(wrapperAdapter);

        // The gap between rows is 15dp converted to pixels and drawn in the background colour.
        float space = DensityUtils.dp2px(getContext(), 15f);
        DividerDecoration divider = new DividerDecoration.Builder(getContext())
                .setHeight(space)
                .setPadding(0)
                .setColorResource(R.color.basic_bg_color)
                .build();
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(divider);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        recyclerView.setRefreshProgressStyle(23);
        recyclerView.setArrowImageView(R.drawable.ic_pulltorefresh_arrow);
        recyclerView.setLoadingMoreProgressStyle(23);
        recyclerView.setHeaderViewColor(R.color.theme_black, R.color.theme_black, R.color.basic_bg_color);
        recyclerView.setFooterViewColor(R.color.theme_black, R.color.theme_black, R.color.basic_bg_color);
        recyclerView.setFooterViewHint("拼命加载中", "已经全部为你呈现了", "网络不给力啊，点击再试一次吧");

        // Pull-to-refresh runs refreshList and scrolling to the end runs loadMore; each request
        // ends by calling refreshComplete so the next gesture can start.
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

        loadingDialog = LoadingDialog.createWithMessage(getContext(), "");
        // Starts the first load through the refresh listener, so the initial data comes from
        // refreshList. The loading dialog built above is not passed to these list requests.
        recyclerView.refresh();
    }



    @Override
    public void onClick(View view) {
        // Only the title-bar back image is handled; it closes the screen.
        switch (view.getId()) {
            case R.id.titlebar_left_img:
                finish();
                break;
        }
    }

    /*===================以下是相关业务逻辑处理=======================*/

    private void loadMore() {
        // Asks for the page after the last confirmed one; for example, currentPage 2 sends page
        // "3". No loading dialog is passed, so the request runs without blocking the screen.
        Map<String, String> map = new HashMap<>();
        map.put("token", UserSession.getToken());
        map.put("page", "" + (currentPage + 1));
        map.put("status", "5");

        addDisposable(MyApplication.getApi()
                .getMyLoanList(map)
                .compose(RxSchedulers.io_main(getContext()))
                .subscribeWith(new ActivitySubscriber(getContext()) {//不显示加载对话框，后台悄悄的加载
                    @Override
                    protected void onHandleSuccess(Object o) {
                        handleSuccess((String) o);
                    }

                    protected void handleSuccess(String response) {
                        Logger.d("加载已拒绝列表信息,onHandleSuccess：" + response);
                        // When ResponseHelper handles the response, the list and currentPage stay
                        // unchanged; only the header and footer state is reset.
                        if (ResponseHelper.handleResponse(RefuseActivity.this.getContext(), response)) {
                            recyclerView.setLoadMoreEnabled(true);
                            recyclerView.setPullRefreshEnabled(true);
                            recyclerView.refreshComplete(0);
                            wrapperAdapter.notifyDataSetChanged();
                        } else {
                            JSONObject jsonObject = ResponseHelper.getData(response);
                            // optInt returns 0 when current_page is missing or not a number.
                            int nextPageNumber = jsonObject.optInt("current_page");
                            // 返回的页码没有变化，说明没有更多数据
                            if (nextPageNumber == currentPage) {
                                // For example, currentPage 3 sends page 4; if the server answers
                                // current_page 3, the footer switches to its no-more state and
                                // currentPage stays 3.
                                recyclerView.setNoMore(true);
                                recyclerView.refreshComplete(0);
                                wrapperAdapter.notifyDataSetChanged();
                            } else {
                                // The server's page number is adopted as is, even if it differs
                                // from the requested page; a missing value stores 0, so the next
                                // loadMore would ask for page 1.
                                currentPage = nextPageNumber;
                                List<RefuseItem> list = new ArrayList<>();
                                JSONArray array = jsonObject.optJSONArray("data");
                                if (array == null) {
                                    array = new JSONArray();
                                }
                                // Non-object elements in data are skipped, so fewer rows can be
                                // appended than the array holds.
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject item = array.optJSONObject(i);
                                    if (item != null) {
                                        RefuseItem refuseItem = new RefuseItem();
                                        refuseItem.setMemberName(item.optString("m_name"));
                                        refuseItem.setProductName(item.optString("p_name"));
                                        refuseItem.setId(item.optString("id"));
                                        refuseItem.setAmount(item.optString("borrow_money"));
                                        refuseItem.setTerm(item.optString("borrow_term"));
                                        refuseItem.setRemark("拒绝说明:" + item.optString("back_info"));
                                        refuseItem.setBuyTime(item.optString("buy_time"));
                                        list.add(refuseItem);
                                    }
                                }

                                recyclerView.setLoadMoreEnabled(true);
                                recyclerView.setPullRefreshEnabled(true);
                                // Appended after the existing rows, so earlier pages stay visible.
                                adapter.appendItems(list);

                                // The empty view depends on the adapter's total item count, not on
                                // this page; an empty later page leaves it hidden if earlier rows
                                // exist.
                                if (adapter.getItems().size() == 0) {
                                    emptyView.setVisibility(View.VISIBLE);
                                } else {
                                    emptyView.setVisibility(View.GONE);
                                }

                                recyclerView.refreshComplete(0);
                                wrapperAdapter.notifyDataSetChanged();
                            }
                        }
                    }

                    // The parent's error handling runs first, then the list is released from its
                    // loading state; currentPage is left unchanged, so the same page is requested
                    // again next time.
                    @Override
                    protected void onHandleError(String errInfo) {
                        super.onHandleError(errInfo);
                        recyclerView.setLoadMoreEnabled(true);
                        recyclerView.setPullRefreshEnabled(true);
                        recyclerView.refreshComplete(0);
                        wrapperAdapter.notifyDataSetChanged();
                    }
                }));
    }

    private void refreshList() {

        // Always requests page 1 with the same token and status as loadMore.
        Map<String, String> map = new HashMap<>();
        map.put("token", UserSession.getToken());
        map.put("page", "1");
        map.put("status", "5");
        addDisposable(MyApplication.getApi()
                .getMyLoanList(map)
                .compose(RxSchedulers.io_main(getContext()))
                .subscribeWith(new ActivitySubscriber(getContext()) {//不显示加载对话框，后台悄悄的加载
                    @Override
                    protected void onHandleSuccess(Object o) {
                        handleSuccess((String) o);
                    }

                    protected void handleSuccess(String response) {
                        Logger.d("刷新对接中列表信息,onHandleSuccess：" + response);
                        if (ResponseHelper.handleResponse(RefuseActivity.this.getContext(), response)) {
                            recyclerView.setLoadMoreEnabled(true);
                            recyclerView.setPullRefreshEnabled(true);
                            recyclerView.refreshComplete(0);
                            wrapperAdapter.notifyDataSetChanged();
                        } else {
                            JSONObject jsonObject = ResponseHelper.getData(response);
                            // Reset only when the response is not handled by ResponseHelper; on
                            // errors, or when the response is handled, currentPage keeps its old
                            // value.
                            currentPage = 1;
                            List<RefuseItem> list = new ArrayList<>();
                            JSONArray array = jsonObject.optJSONArray("data");
                            if (array == null) {
                                array = new JSONArray();
                            }
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject item = array.optJSONObject(i);
                                if (item != null) {
                                    RefuseItem refuseItem = new RefuseItem();
                                    refuseItem.setMemberName(item.optString("m_name"));
                                    refuseItem.setProductName(item.optString("p_name"));
                                    refuseItem.setId(item.optString("id"));
                                    refuseItem.setAmount(item.optString("borrow_money"));
                                    refuseItem.setTerm(item.optString("borrow_term"));
                                    refuseItem.setRemark("拒绝说明:  " + item.optString("back_info"));
                                    refuseItem.setBuyTime(item.optString("buy_time"));
                                    list.add(refuseItem);
                                }
                            }

                            // Clearing before appending makes a refresh replace the rows instead
                            // of adding a duplicate first page.
                            adapter.clearItems();

                            recyclerView.setLoadMoreEnabled(true);
                            recyclerView.setPullRefreshEnabled(true);
                            adapter.appendItems(list);

                            // Shows the empty view when page 1 produced no parsable rows.
                            if (adapter.getItems().size() == 0) {
                                emptyView.setVisibility(View.VISIBLE);
                            } else {
                                emptyView.setVisibility(View.GONE);
                            }

                            recyclerView.refreshComplete(0);
                            wrapperAdapter.notifyDataSetChanged();
                        }
                    }

                    // Mirrors loadMore's error path: the parent handles the error, then the header
                    // is reset while the current rows stay in place.
                    @Override
                    protected void onHandleError(String errInfo) {
                        super.onHandleError(errInfo);
                        recyclerView.setLoadMoreEnabled(true);
                        recyclerView.setPullRefreshEnabled(true);
                        recyclerView.refreshComplete(0);
                        wrapperAdapter.notifyDataSetChanged();
                    }
                }));

    }

    /**
     * Binds RefuseItem rows to item_refuse_list using the items list inherited from
     * ListBaseAdapter, which appendItems and clearItems change.
     */
    private class RefuseAdapter extends ListBaseAdapter<RefuseItem> {

        public RefuseAdapter(Context context) {
            super(context);
        }

        @Override
        public int getLayoutId() {
            return R.layout.item_refuse_list;
        }

        @Override
        public void bindItem(SuperViewHolder holder, int position) {
            // Amount gets the "万" suffix and term gets "个月"; for example, amount "10" and term "6"
            // show as "10万" and "6个月".
            RefuseItem item = items.get(position);
            ((TextView) holder.findView(R.id.item_refuse_name))
                    .setText(item.getMemberName());
            ((TextView) holder.findView(R.id.item_refuse_time))
                    .setText(item.getBuyTime());
            ((TextView) holder.findView(R.id.item_refuse_product_name))
                    .setText(item.getProductName());
            ((TextView) holder.findView(R.id.item_refuse_product_amount))
                    .setText(item.getAmount() + "万");
            ((TextView) holder.findView(R.id.item_refuse_product_duration))
                    .setText(item.getTerm() + "个月");
            ((TextView) holder.findView(R.id.item_refuse_content))
                    .setText(item.getRemark());
        }
    }

    /**
     * Plain holder for the strings read from one response entry; the remark already carries its
     * prefix when it is set.
     */
    class RefuseItem {
        String memberName;
        String productName;
        String amount;
        String term;
        String remark;
        String buyTime;
        String id;

        public RefuseItem() {
        }

        public String getMemberName() {
            return memberName;
        }

        public void setMemberName(String memberName) {
            this.memberName = memberName;
        }

        public String getProductName() {
            return productName;
        }

        public void setProductName(String productName) {
            this.productName = productName;
        }

        public String getAmount() {
            return amount;
        }

        public void setAmount(String amount) {
            this.amount = amount;
        }

        public String getTerm() {
            return term;
        }

        public void setTerm(String term) {
            this.term = term;
        }

        public String getRemark() {
            return remark;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }

        public String getBuyTime() {
            return buyTime;
        }

        public void setBuyTime(String buyTime) {
            this.buyTime = buyTime;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }
    }

}
