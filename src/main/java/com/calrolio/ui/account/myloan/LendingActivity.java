/*
 * Shows a paged, pull-to-refresh list of the user's loans, fetched with the status code
 * MyLoanActivity.STATUS_3, and lets each row confirm that its loan is complete. A pull-to-refresh
 * calls refreshList, which requests page 1, replaces the adapter's items and resets currentPage.
 * Scrolling to the end calls loadMore, which requests currentPage + 1 and appends the results.
 * Both read the same JSON fields into LendingItem objects, show the empty view when the adapter
 * holds no items, and end the list's loading state on every outcome. A row's button calls
 * confirmReturn, whose success dialog calls recyclerView.refresh(), which runs refreshList again
 * through the refresh listener.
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
import com.calrolio.net.RequestParams;
import com.calrolio.net.ResponseHelper;
import com.calrolio.ui.user.UserSession;
import com.calrolio.util.DensityUtils;
import com.calrolio.base.BaseActivity;
import com.calrolio.base.lrecyclerview.ListBaseAdapter;
import com.calrolio.base.lrecyclerview.SuperViewHolder;
import com.calrolio.view.LoadingDialog;
import com.calrino.rx.RxSchedulers;

import okhttp3.RequestBody;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class LendingActivity extends BaseActivity implements View.OnClickListener {
    private LRecyclerViewAdapter recyclerViewAdapter;
    private LRecyclerView recyclerView;
    /**
     * Last page number accepted from the server. It starts at 1, so the first load-more asks for
     * page 2, and every successful refresh sets it back to 1.
     */
    private int currentPage = 1;
    private LendingListAdapter adapter;
    /**
     * Layout shown in place of the list when the adapter holds no items after a load.
     */
    private LinearLayout emptyView;

    @Override
    public void configureLayout() {
        layoutId = R.layout.activity_lending;
        hasTitleBar = true;
    }

    @Override
    protected void initViewsAndData() {
        setImmersive(false);
        TextView titleView = (TextView) findView(R.id.titlebar_center_tv);
        titleView.setText("已放款");
        View back = findView(R.id.titlebar_left_img);
        back.setOnClickListener(this);
        emptyView = (LinearLayout) findView(R.id.list_nodata);
        recyclerView = (LRecyclerView) findView(R.id.act_lending_list);
        adapter = new LendingListAdapter(getContext());
        recyclerViewAdapter = new LRecyclerViewAdapter(adapter);
        recyclerView.setAdapter(recyclerViewAdapter);
        // Rows are separated by a 15 dp gap, converted to pixels and painted in the background
        // colour.
        float dividerHeight = DensityUtils.dp2px(getContext(), 15.0F);
        DividerDecoration divider = new DividerDecoration.Builder(getContext())
                .setHeight(dividerHeight)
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
        // Footer texts for the loading, all-loaded and network-error states, in that order.
        recyclerView.setFooterViewHint("拼命加载中", "已经全部为你呈现了", "网络不给力啊，点击再试一次吧");
        // These two listeners are the only callers of refreshList and loadMore in this class.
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
        // The dialog is created before the first load, but only confirmReturn passes it to a
        // request, so list loads run without it.
        loadingDialog = LoadingDialog.createWithMessage(getContext(), "");
        // Fires the refresh listener, so the screen opens by running refreshList for page 1.
        recyclerView.refresh();


    }


    @Override
    public void onClick(View v) {
        // Only the title-bar back arrow is registered with this listener, and it closes the
        // screen.
        switch (v.getId()) {
            case R.id.titlebar_left_img:
                finish();
                break;
            default:
        }
    }

    private void loadMore() {
        Map<String, String> params = new HashMap<>();
        params.put("token", UserSession.getToken());
        // Asks for the page after the last accepted one; for example, currentPage 2 sends "3".
        // currentPage itself changes only when a response is parsed.
        params.put("page", (currentPage + 1) + "");
        // Uses the same status filter as refreshList, so both requests page through the same list.
        params.put("status",  MyLoanActivity.STATUS_3 + "");
        this.addDisposable(MyApplication
                .getApi()
                .getMyLoanList(params)
                .compose(RxSchedulers.io_main(getContext()))
                .subscribeWith(new ActivitySubscriber(getContext()) {
                    @Override
                    protected void onHandleSuccess(Object o) {
                        handleList((String) o);
                    }

                    @Override
                    protected void onHandleError(String errorMessage) {
                        // After the base handling, the list is returned to an idle state with pull
                        // and load-more enabled, so the user can retry.
                        super.onHandleError(errorMessage);
                        recyclerView.setLoadMoreEnabled(true);
                        recyclerView.setPullRefreshEnabled(true);
                        recyclerView.refreshComplete(0);
                        recyclerViewAdapter.notifyDataSetChanged();
                    }

                    protected void handleList(String json) {
                        Logger.d("加载已放款列表信息,onHandleSuccess：" + json);
                        // The data object is parsed only when handleResponse returns false.
                        if (!ResponseHelper.handleResponse(LendingActivity.this.getContext(), json)) {
                            JSONObject jsonObject = ResponseHelper.getData(json);
                            // The page number the server reports it returned. For example, if
                            // currentPage is 1 and page 2 is requested, a reply of 2 is appended
                            // and currentPage becomes 2, while a reply of 1 takes the no-more
                            // branch.
                            int page = jsonObject.optInt("current_page");
                            // The same page coming back means there is nothing more to load
                            if (page == currentPage) {
                                // Marks the footer as finished so further scrolling stops asking
                                // for pages.
                                recyclerView.setNoMore(true);
                                recyclerView.refreshComplete(0);
                                recyclerViewAdapter.notifyDataSetChanged();
                            } else {
                                // The page is accepted before parsing, so the next load-more asks
                                // for the page after this one.
                                currentPage = page;
                                List<LendingItem> list = new ArrayList<>();
                                // A missing or non-array "data" is treated as an empty page
                                // instead of throwing.
                                JSONArray jsonArray = jsonObject.optJSONArray("data");
                                if (jsonArray == null) {
                                    jsonArray = new JSONArray();
                                }
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject item = jsonArray.optJSONObject(i);
                                    // Entries that are not JSON objects are skipped; missing
                                    // fields become empty strings through optString.
                                    if (item != null) {
                                        LendingItem entity = new LendingItem();
                                        entity.setName(item.optString("m_name"));
                                        entity.setProductName(item.optString("p_name"));
                                        entity.setLoanId(item.optString("id"));
                                        entity.setBorrowMoney(item.optString("borrow_money"));
                                        entity.setBorrowTerm(item.optString("borrow_term"));
                                        entity.setMobile(item.optString("mobile"));
                                        entity.setBuyTime(item.optString("buy_time"));
                                        list.add(entity);
                                    }
                                }
                                recyclerView.setLoadMoreEnabled(true);
                                recyclerView.setPullRefreshEnabled(true);
                                // Appends to the items already shown, unlike refreshList, which
                                // clears them first.
                                adapter.appendItems(list);
                                // Counts every item held, not just this page, so the empty view
                                // appears only when nothing has loaded at all.
                                if(adapter.getItems().size() == 0) {
                                    emptyView.setVisibility(View.VISIBLE);
                                }
                                else {
                                    emptyView.setVisibility(View.GONE);
                                }
                                // Ends the footer's loading state, then notifies the wrapping
                                // adapter the RecyclerView is bound to, because the items were
                                // changed on the inner adapter.
                                recyclerView.refreshComplete(0);
                                recyclerViewAdapter.notifyDataSetChanged();
                            }
                        } else {
                            // Error response was already handled; only end the loading state
                            recyclerView.setLoadMoreEnabled(true);
                            recyclerView.setPullRefreshEnabled(true);
                            recyclerView.refreshComplete(0);
                            recyclerViewAdapter.notifyDataSetChanged();
                        }
                    }
                }));
    }

    private void refreshList() {
        Map<String, String> params = new HashMap<>();
        params.put("token", UserSession.getToken());
        // Always page 1; unlike loadMore, the page number in the reply is not compared.
        params.put("page", "1");
        params.put("status", MyLoanActivity.STATUS_3 + "");
        this.addDisposable(MyApplication
                .getApi()
                .getMyLoanList(params)
                .compose(RxSchedulers.io_main(getContext()))
                .subscribeWith(new ActivitySubscriber(getContext()) {
                    @Override
                    protected void onHandleSuccess(Object o) {
                        handleRefresh((String) o);
                    }

                    @Override
                    protected void onHandleError(String errorMessage) {
                        super.onHandleError(errorMessage);
                        recyclerView.setLoadMoreEnabled(true);
                        recyclerView.setPullRefreshEnabled(true);
                        recyclerView.refreshComplete(0);
                        recyclerViewAdapter.notifyDataSetChanged();
                    }

                    protected void handleRefresh(String json) {
                        Logger.d("刷新放款中列表信息,onHandleSuccess：" + json);
                        if (!ResponseHelper.handleResponse(LendingActivity.this.getContext(), json)) {
                            JSONObject jsonObject = ResponseHelper.getData(json);
                                // Resets paging so the next load-more asks for page 2.
                                currentPage = 1;
                                List<LendingItem> list = new ArrayList<>();
                                JSONArray jsonArray = jsonObject.optJSONArray("data");
                                if (jsonArray == null) {
                                    jsonArray = new JSONArray();
                                }
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject item = jsonArray.optJSONObject(i);
                                    if (item != null) {
                                        LendingItem entity = new LendingItem();
                                        entity.setName(item.optString("m_name"));
                                        entity.setProductName(item.optString("p_name"));
                                        entity.setLoanId(item.optString("id"));
                                        entity.setBorrowMoney(item.optString("borrow_money"));
                                        entity.setBorrowTerm(item.optString("borrow_term"));
                                        entity.setMobile(item.optString("mobile"));
                                        entity.setBuyTime(item.optString("buy_time"));
                                        list.add(entity);
                                    }
                                }
                                // Old items are cleared only after a successful reply has been
                                // parsed, so an error or failed request leaves the previous list
                                // on screen.
                                adapter.clearItems();
                                recyclerView.setLoadMoreEnabled(true);
                                recyclerView.setPullRefreshEnabled(true);
                                adapter.appendItems(list);
                                if(adapter.getItems().size() == 0) {
                                    emptyView.setVisibility(View.VISIBLE);
                                }
                                else {
                                    emptyView.setVisibility(View.GONE);
                                }
                                recyclerView.refreshComplete(0);
                                recyclerViewAdapter.notifyDataSetChanged();
                        } else {
                            // Error response was already handled; only end the loading state
                            recyclerView.setLoadMoreEnabled(true);
                            recyclerView.setPullRefreshEnabled(true);
                            recyclerView.refreshComplete(0);
                            recyclerViewAdapter.notifyDataSetChanged();
                        }
                    }
                }));
    }

    private void confirmReturn(String id) {
        // The row's loan id is the only field in the completion request body.
        RequestBody body = new RequestParams().put("id", id).toRequestBody();
        this.addDisposable(MyApplication
                .getApi()
                .completeLoan( body)
                .compose(RxSchedulers.io_main(getContext(), loadingDialog))
                .subscribeWith(new ActivitySubscriber(getContext(), loadingDialog) {
                    @Override
                    protected void onHandleSuccess(Object o) {
                        // There is no onHandleError override here, so failures are left to
                        // ActivitySubscriber.
                        handleConfirm((String) o);
                    }


                    protected void handleConfirm(String json) {
                        Logger.d("确认完成借款返回信息,onHandleSuccess：" + json);
                        if (!ResponseHelper.handleResponse(LendingActivity.this.getContext(), json)) {
                            JSONObject jsonObject = ResponseHelper.getData(json);
                            // Shows the server's resultInfo, or a fixed message when it is absent.
                            // The listener passed with it reloads the list from page 1 through the
                            // refresh listener.
                            LendingActivity.this.showMessageDialog(jsonObject.optString("resultInfo","已确认完成借款!"), new View.OnClickListener(){
                                @Override
                                public void onClick(View v) {
                                    // recyclerView is assigned only in initViewsAndData.
                                    if(recyclerView != null){
                                         recyclerView.refresh();
                                    }
                                }
                            });
                        }
                    }
                }));

    }

    /**
     * Binds each LendingItem to an item_lending_list row. Its items are the ones filled by
     * appendItems and emptied by clearItems.
     */
    private class LendingListAdapter extends ListBaseAdapter<LendingItem> {

        public LendingListAdapter(Context context) {
            super(context);
        }

        @Override
        public int getLayoutId() {
            return R.layout.item_lending_list;
        }

        @Override
        public void bindItem(SuperViewHolder holder, int position) {
            // Amount and term are shown as raw strings with a unit suffix appended. item is final
            // so that the click listener confirms the loan bound at this position.
            final LendingItem item = items.get(position);
            ((TextView) holder.findView(R.id.item_lending_name)).setText(item.getName());
            ((TextView) holder.findView(R.id.item_lending_time)).setText(item.getBuyTime());
            ((TextView) holder.findView(R.id.item_lending_product_name)).setText(item.getProductName());
            ((TextView) holder.findView(R.id.item_lending_product_amount)).setText(item.getBorrowMoney() + "万");
            ((TextView) holder.findView(R.id.item_lending_product_duration)).setText(item.getBorrowTerm() + "个月");
            ((TextView) holder.findView(R.id.item_lending_phone)).setText(item.getMobile());
            ((TextView) holder.findView(R.id.item_lending_btn)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sends this row's loan id to confirmReturn.
                    confirmReturn(item.getLoanId());
                }
            });
        }

    }

    /**
     * Holds one row, filled from the JSON fields m_name, p_name, id, borrow_money, borrow_term,
     * mobile and buy_time, all kept as strings.
     */
    class LendingItem {
        String name;
        String productName;
        String borrowMoney;
        String borrowTerm;
        String mobile;
        String buyTime;
        /**
         * Comes from the "id" field and is the value confirmReturn sends.
         */
        String loanId;

        public LendingItem() {
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getProductName() {
            return productName;
        }

        public void setProductName(String productName) {
            this.productName = productName;
        }

        public String getBorrowMoney() {
            return borrowMoney;
        }

        public void setBorrowMoney(String borrowMoney) {
            this.borrowMoney = borrowMoney;
        }

        public String getBorrowTerm() {
            return borrowTerm;
        }

        public void setBorrowTerm(String borrowTerm) {
            this.borrowTerm = borrowTerm;
        }

        public String getMobile() {
            return mobile;
        }

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }

        public String getBuyTime() {
            return buyTime;
        }

        public void setBuyTime(String buyTime) {
            this.buyTime = buyTime;
        }

        public String getLoanId() {
            return loanId;
        }

        public void setLoanId(String loanId) {
            this.loanId = loanId;
        }
    }

}
