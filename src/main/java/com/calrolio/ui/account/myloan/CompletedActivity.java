/*
 * Shows the signed-in user's loans with status 4 as a paged list with pull-to-refresh, and lets
 * the user rate a row through ScoreActivity. initViewsAndData builds the list and points its
 * refresh and load-more callbacks at refresh() and loadMore(), then starts the first load itself.
 * Both methods call getMyLoanList with the session token, a page number and status 4, turn the
 * reply's data array into LoanItem rows, and hand them to CompletedAdapter. currentPage is the
 * paging state the two methods share: refresh sets it to 1 and loadMore sets it to the page the
 * server reports. When ScoreActivity returns under request code 1113, the whole list reloads.
 */
package com.calrolio.ui.account.myloan;

import android.content.Context;
import android.content.Intent;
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
import com.calrolio.ui.user.UserSession;
import com.calrolio.view.LoadingDialog;
import com.calrino.rx.RxSchedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CompletedActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Made visible after a successful refresh or load that leaves the adapter with no rows, and
     * hidden otherwise; a failed request leaves it as it was.
     */
    private LinearLayout emptyView;
    private LRecyclerView recyclerView;
    /**
     * Inner adapter that owns the LoanItem rows. lRecyclerAdapter wraps it and is the adapter the
     * RecyclerView receives, so every change notification below goes through the wrapper.
     */
    private CompletedAdapter adapter;
    private LRecyclerViewAdapter lRecyclerAdapter;
    // 当前已加载的页码
    private int currentPage = 1;

    /**
     * Only assigns the inherited layoutId and hasTitleBar fields; nothing in this class reads
     * them.
     */
    @Override
    public void configureLayout() {
        layoutId = R.layout.activity_completed;
        hasTitleBar = true;
    }

    @Override
    protected void initViewsAndData() {
        setImmersive(false);
        ((TextView)findView(R.id.titlebar_center_tv)).setText("已完成");

        // The title-bar back arrow is handled by onClick below, which finishes the activity.
        findView(R.id.titlebar_left_img).setOnClickListener(this);

        emptyView = (LinearLayout) findView(R.id.list_nodata);

        // 设置列表
        recyclerView = (LRecyclerView) findView(R.id.act_completed_list);
        adapter = new CompletedAdapter(getContext());
        // The inner adapter is wrapped before setAdapter, and the later notifyDataSetChanged calls
        // are made on this wrapper.
        lRecyclerAdapter = new LRecyclerViewAdapter(adapter);
        recyclerView.setAdapter(lRecyclerAdapter);
        // DensityUtils.dp2px converts 15dp to pixels for the gap between rows, which is drawn in
        // the basic background colour with no side padding.
        float dividerHeight = DensityUtils.dp2px(getContext(), 15f);
        DividerDecoration divider = new DividerDecoration.Builder(getContext())
                .setHeight(dividerHeight)
                .setPadding(0f)
                .setColorResource(R.color.basic_bg_color)
                .build();
        // Tells the RecyclerView that changes to the items do not change its own size.
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(divider);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        
        recyclerView.setRefreshProgressStyle(23);
        recyclerView.setArrowImageView(R.drawable.ic_pulltorefresh_arrow);
        recyclerView.setLoadingMoreProgressStyle(23);
        recyclerView.setHeaderViewColor(R.color.theme_black, R.color.theme_black ,R.color.basic_bg_color);
        recyclerView.setFooterViewColor(R.color.theme_black, R.color.theme_black, R.color.basic_bg_color);
        // Footer texts for the loading, all-loaded and load-failed states, in that order.
        recyclerView.setFooterViewHint("拼命加载中", "已经全部为你呈现了", "网络不给力啊，点击再试一次吧");
        // Pull-to-refresh and the refresh() call at the end of this method both end up here, and
        // both reload page 1.
        recyclerView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });
        // Reaching the footer calls loadMore(), which asks for the page after currentPage.
        recyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadMore();
            }
        });
        recyclerView.setLoadMoreEnabled(true);
        recyclerView.setPullRefreshEnabled(true);

        loadingDialog = LoadingDialog.createWithMessage(getContext(), "");
        // Starts the refresh listener set above, so this call is what loads the first page. The
        // listeners must be registered before it, or the first load would not reach refresh().
        recyclerView.refresh();
    }

    @Override
    public void onClick(View v) {
        // Only the title-bar back arrow uses this listener; any other id is ignored.
        switch (v.getId()) {
            case R.id.titlebar_left_img : finish(); break;
            default: break;
        }
    }

    /**
     * 加载更多列表
     */
    private void loadMore() {
        // Asks for the page after currentPage. For example, with pages 1 and 2 shown, currentPage
        // is 2 and "3" is sent. currentPage changes only when a good reply arrives, so a failed
        // request leaves it at 2 and the next scroll asks for 3 again.
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", UserSession.getToken());
        params.put("page", "" + (currentPage + 1));
        // 状态 4：已完成
        params.put("status", "4");
        // The subscription is given to the inherited addDisposable. The reply goes to the
        // anonymous ActivitySubscriber below, whose onHandleSuccess gets the body.
        addDisposable(MyApplication.getApi().getMyLoanList(params)
                .compose(RxSchedulers.io_main(getContext()))
                .subscribeWith(new ActivitySubscriber(getContext()){
                    @Override
                    protected void onHandleSuccess(Object t) {
                        // The body is cast to String, so a payload of any other type throws
                        // ClassCastException here.
                        handleResult((String) t);
                    }
                    // Local helper, not an override. A true result from
                    // ResponseHelper.handleResponse is taken as a failed reply, and any other
                    // result as data to parse.
                    protected void handleResult(String json) {
                        Logger.d("加载已完成列表信息,onHandleSuccess：" + json);
                        if (ResponseHelper.handleResponse(CompletedActivity.this.getContext(), json)) {
                            // 显示错误信息
                            recyclerView.setLoadMoreEnabled(true);
                            recyclerView.setPullRefreshEnabled(true);
                            // refreshComplete ends the list's loading state and both gestures are
                            // enabled again so the user can retry; the rows already shown and
                            // currentPage stay as they were.
                            recyclerView.refreshComplete(0);
                            lRecyclerAdapter.notifyDataSetChanged();

                        } else {
                            // 返回正确信息
                            JSONObject data = ResponseHelper.getData(json);
                            // 如果服务器端页码和客户端页码一直，表明无新纪录
                            int serverPage = data.optInt("current_page");
                            // A reply that gives back the page already held means there are no
                            // more rows. For example, currentPage is 2 and page 3 is requested: a
                            // reply with current_page 2 switches the footer to no-more and appends
                            // nothing, while a reply with current_page 3 appends its rows and
                            // stores 3.
                            if (serverPage == currentPage) {
                                recyclerView.setNoMore(true);
                                recyclerView.refreshComplete(0);
                                lRecyclerAdapter.notifyDataSetChanged();
                            }
                            else {
                                // 循环构造数据
                                currentPage = serverPage;
                                // currentPage was just set from the server's page and not from the
                                // requested one, so the next request is built on what the server
                                // reported.
                                List<LoanItem> lis = new ArrayList<LoanItem>();
                                JSONArray dataArray = data.optJSONArray("data");
                                // A missing data array is treated as empty. The loop then adds
                                // nothing, but the page still counts as loaded.
                                if (dataArray == null) dataArray = new JSONArray();
                                for (int i = 0; i < dataArray.length(); i++) {
                                    JSONObject object = dataArray.optJSONObject(i);
                                    // Entries that are not objects are skipped, and missing string
                                    // fields become empty strings through optString.
                                    if (object != null) {
                                        LoanItem item = new LoanItem();
                                        item.setName(object.optString("m_name"));
                                        item.setProductName(object.optString("p_name"));
                                        item.setId(object.optString("id"));
                                        item.setAmount(object.optString("borrow_money"));
                                        item.setDuration(object.optString("borrow_term"));
                                        item.setPhone(object.optString("mobile"));
                                        item.setBuyTime(object.optString("buy_time"));
                                        // A missing isAppraise defaults to 0, which bindItem shows
                                        // as already rated.
                                        item.setIsAppraise(object.optInt("isAppraise", 0));
                                        lis.add(item);
                                    }
                                }

                                recyclerView.setLoadMoreEnabled(true);
                                recyclerView.setPullRefreshEnabled(true);
                                // New rows go after the existing ones. The empty-view check counts
                                // every row the adapter holds, so during load-more it shows only
                                // when no page has produced a row.
                                adapter.appendItems(lis);
                                if (adapter.getItems().size() == 0) {
                                    emptyView.setVisibility(View.VISIBLE);
                                }
                                else {
                                    emptyView.setVisibility(View.GONE);
                                }
                                recyclerView.refreshComplete(0);
                                lRecyclerAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                    @Override
                    protected void onHandleError(String message) {
                        // Runs after ActivitySubscriber's own error handling. It releases the list
                        // from its loading state so the user can pull or scroll again; rows and
                        // currentPage are left unchanged.
                        super.onHandleError(message);
                        recyclerView.setLoadMoreEnabled(true);
                        recyclerView.setPullRefreshEnabled(true);
                        recyclerView.refreshComplete(0);
                        lRecyclerAdapter.notifyDataSetChanged();
                    }
                }));
    }


    /**
     * Reloads page 1 with status 4. The old rows are cleared only after a successful reply has
     * been parsed, so a failed refresh keeps the previous list on screen.
     */
    private void refresh() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", UserSession.getToken());
        params.put("page", "1");
        params.put("status", "4");
        addDisposable(MyApplication.getApi().getMyLoanList(params)
                .compose(RxSchedulers.io_main(getContext()))
                .subscribeWith(new ActivitySubscriber(getContext()){
                    @Override
                    protected void onHandleSuccess(Object t) {
                        handleResult((String) t);
                    }
                    protected void handleResult(String json) {
                        Logger.d("刷新已完成列表信息,onHandleSuccess：" + json);
                        if (ResponseHelper.handleResponse(CompletedActivity.this.getContext(), json)) {
                            // 显示错误信息
                            recyclerView.setLoadMoreEnabled(true);
                            recyclerView.setPullRefreshEnabled(true);
                            recyclerView.refreshComplete(0);
                            lRecyclerAdapter.notifyDataSetChanged();

                        } else {
                            // 返回正确信息
                            JSONObject data = ResponseHelper.getData(json);
                            // 循环构造数据
                            currentPage = 1;
                            // currentPage goes back to 1 without reading current_page from the
                            // reply, so the next load-more asks for page 2.
                            List<LoanItem> lis = new ArrayList<LoanItem>();
                            JSONArray dataArray = data.optJSONArray("data");
                            if (dataArray == null) dataArray = new JSONArray();
                            for (int i = 0; i < dataArray.length(); i++) {
                                JSONObject object = dataArray.optJSONObject(i);
                                if (object != null) {
                                    LoanItem item = new LoanItem();
                                    item.setName(object.optString("m_name"));
                                    item.setProductName(object.optString("p_name"));
                                    item.setId(object.optString("id"));
                                    item.setAmount(object.optString("borrow_money"));
                                    item.setDuration(object.optString("borrow_term"));
                                    item.setPhone(object.optString("mobile"));
                                    item.setBuyTime(object.optString("buy_time"));
                                    item.setIsAppraise(object.optInt("isAppraise", 0));
                                    lis.add(item);
                                }
                            }

                            // Clearing comes after the new rows are built and before they are
                            // appended, so the adapter ends up with exactly this reply's rows.
                            adapter.clearItems();
                            recyclerView.setLoadMoreEnabled(true);
                            recyclerView.setPullRefreshEnabled(true);
                            adapter.appendItems(lis);
                            // After a refresh this count is just the page-1 rows, so an empty
                            // first page shows the empty view.
                            if (adapter.getItems().size() == 0) {
                                emptyView.setVisibility(View.VISIBLE);
                            }
                            else {
                                emptyView.setVisibility(View.GONE);
                            }
                            recyclerView.refreshComplete(0);
                            lRecyclerAdapter.notifyDataSetChanged();
                        }
                    }
                    @Override
                    protected void onHandleError(String message) {
                        super.onHandleError(message);
                        recyclerView.setLoadMoreEnabled(true);
                        recyclerView.setPullRefreshEnabled(true);
                        recyclerView.refreshComplete(0);
                        lRecyclerAdapter.notifyDataSetChanged();
                    }
                }));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1113 must match the request code used in openScoreActivity. resultCode is not checked,
        // so the list reloads every time ScoreActivity returns, and nothing happens if the list
        // has not been built yet.
        super.onActivityResult(requestCode, resultCode, data);
        // 评价页返回后刷新列表
        if (requestCode == 1113 && recyclerView != null) {
            recyclerView.refresh();
        }
    }

    /**
     * Starts ScoreActivity with the row's name in the p_name extra and its id in the id extra. Its
     * result comes back to onActivityResult with request code 1113.
     */
    private void openScoreActivity(LoanItem item) {
        Intent intent = new Intent(getContext(), ScoreActivity.class);
        intent.putExtra("p_name", item.getName());
        intent.putExtra("id", item.getId());
        startActivityForResult(intent, 1113);
    }

    /**
     * One list row, filled field by field from a reply entry by refresh or loadMore. The strings
     * are kept exactly as the server sent them.
     */
    class LoanItem {
        String name;
        String productName;
        String amount;
        String duration;
        String phone;
        String buyTime;
        String id;
        // 是否已评价 0 是
        int isAppraise;

        public LoanItem() {}

        /**
         * 0 marks the row as already rated; bindItem treats every other value as not yet rated.
         */
        public int getIsAppraise() {
            return isAppraise;
        }

        public void setIsAppraise(int isAppraise) {
            this.isAppraise = isAppraise;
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

        public String getAmount() {
            return amount;
        }

        public void setAmount(String amount) {
            this.amount = amount;
        }

        public String getDuration() {
            return duration;
        }

        public void setDuration(String duration) {
            this.duration = duration;
        }

        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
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

    /**
     * Binds LoanItem rows into item_completed_list views. The rows live in the inherited items
     * field, which appendItems and clearItems change.
     */
    private class CompletedAdapter extends ListBaseAdapter<LoanItem> {

        public CompletedAdapter(Context context) {
            super(context);
        }

        @Override
        public int getLayoutId() {
            return R.layout.item_completed_list;
        }

        @Override
        public void bindItem(SuperViewHolder holder, final int position) {
            // The amount is shown with the suffix 万 and the term with 个月, so an empty field shows
            // only the suffix.
            final LoanItem loanItem = items.get(position);
            ((TextView)holder.findView(R.id.item_completed_name)).setText(loanItem.getName());
            ((TextView)holder.findView(R.id.item_completed_time)).setText(loanItem.getBuyTime());
            ((TextView)holder.findView(R.id.item_completed_product_name)).setText(loanItem.getProductName());
            ((TextView)holder.findView(R.id.item_completed_product_amount)).setText(loanItem.getAmount() + "万");
            ((TextView)holder.findView(R.id.item_completed_product_duration)).setText(loanItem.getDuration() + "个月");
            ((TextView)holder.findView(R.id.item_completed_phone)).setText(loanItem.getPhone());
            TextView btn = (TextView)holder.findView(R.id.item_completed_btn);
            // On click the listener reads items.get(position), using the position captured when
            // the row was bound, not the loanItem bound above.
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openScoreActivity(items.get(position));
                }
            });
            // setOnClickListener above makes the view clickable, so setClickable has to come after
            // it to take effect. With isAppraise 0 the button reads 已评价 and clicks are turned off;
            // any other value shows 评价经理 and the button opens ScoreActivity.
            if (loanItem.getIsAppraise() == 0) {
                btn.setText("已评价");
                btn.setClickable(false);
            }
            else {
                btn.setText("评价经理");
                btn.setClickable(true);
            }
        }
    }

}
