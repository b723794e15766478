/*
 * Lists loan entries fetched from getMyLoanList with the session token and status "2", in a paged
 * list that supports pull-to-refresh and load-more, with a cancel button on each row. The refresh
 * and load-more listeners call refreshData and loadMore, which share the page field. Refresh asks
 * for page 1 and replaces the rows. Load-more asks for page + 1 and appends rows only when the
 * server's current_page differs from page. A cancel tap sends the row's id to cancelLoan. After
 * the success message is confirmed, the whole list is refreshed, so the cancelled entry is
 * reloaded from the server rather than removed locally.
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
import com.calrolio.util.DensityUtils;
import com.calrolio.base.BaseActivity;
import com.calrolio.base.lrecyclerview.ListBaseAdapter;
import com.calrolio.base.lrecyclerview.SuperViewHolder;
import com.calrolio.ui.user.UserSession;
import com.calrolio.view.LoadingDialog;
import com.calrino.rx.RxSchedulers;

import okhttp3.RequestBody;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 审批中
 */
public class ApprovalsActivity extends BaseActivity implements View.OnClickListener {


    /**
     * Holds the rows and the gestures; each response handler re-enables pull and load-more and
     * ends the loading state.
     */
    private LRecyclerView recyclerView;
    /**
     * Shown when a successful load leaves the adapter with no rows. The failure handlers do not
     * touch it.
     */
    private LinearLayout emptyView;

    private ApprovalsAdapter adapter;
    private LRecyclerViewAdapter wrapperAdapter;
    /**
     * The last page merged into the list. refreshData sets it to 1, and loadMore replaces it with
     * the server's current_page when that differs.
     */
    private int page = 1;

    @Override
    public void configureLayout() {
        layoutId = R.layout.activity_approvals;
        hasTitleBar = true;
    }

    @Override
    protected void initViewsAndData() {
        setImmersive(false);
        ((TextView) findView(R.id.titlebar_center_tv)).setText("审批中");
        // Routed to onClick below, which finishes the activity for this view id.
        findView(R.id.titlebar_left_img).setOnClickListener(this);

        emptyView = (LinearLayout) findView(R.id.list_nodata);
        recyclerView = (LRecyclerView) findView(R.id.act_approvals_list);

        // The list is handed the wrapper rather than adapter, so changes to adapter's items are
        // followed by wrapperAdapter.notifyDataSetChanged.
        adapter = new ApprovalsAdapter(getContext());

        wrapperAdapter = new LRecyclerViewAdapter(adapter);
        recyclerView.setAdapter(wrapperAdapter);

        // A 15dp gap, converted to pixels, between rows in the background colour.
        float dividerHeight = DensityUtils.dp2px(getContext(), 15.0F);
        final DividerDecoration divider = new DividerDecoration.Builder(getContext())
                .setHeight(dividerHeight)
                .setPadding(0)
                .setColorResource(R.color.basic_bg_color)
                .build();
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(divider);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        //设置刷新头部的风格
        recyclerView.setRefreshProgressStyle(23);
        recyclerView.setArrowImageView(R.drawable.ic_pulltorefresh_arrow);

        //设置底部加载中循环的风格
        recyclerView.setLoadingMoreProgressStyle(23);

        //设置LRecyclerView里的ProgressListView的字体颜色
        recyclerView.setHeaderViewColor(R.color.theme_black, R.color.theme_black, R.color.basic_bg_color);
        recyclerView.setFooterViewColor(R.color.theme_black, R.color.theme_black, R.color.basic_bg_color);//设置底部的风格

        //加载文字
        recyclerView.setFooterViewHint("拼命加载中", "已经全部为你呈现了", "网络不给力啊，点击再试一次吧");

        //刷新事件
        recyclerView.setOnRefreshListener(new OnRefreshListener() {

            @Override
            public void onRefresh() {
                refreshData();
            }

        });

        //加载更多事件
        recyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {

            @Override
            public void onLoadMore() {
                loadMore();
            }

        });

        // Both gestures start enabled and are switched back on after every reply.
        recyclerView.setLoadMoreEnabled(true);
        recyclerView.setPullRefreshEnabled(true);

        // Used by cancelLoan, the only request here that passes loadingDialog to the scheduler
        // transformer and subscriber. The list requests rely on the pull header and footer
        // instead.
        loadingDialog = LoadingDialog.createWithMessage(getContext(), "");

        // Starts a pull-to-refresh in code, so the first page is fetched by refreshData through
        // the refresh listener.
        recyclerView.refresh();     //执行刷新操作
    }

    /**
     * Asks for page + 1 with the same status as refreshData. For example, with page = 2 it sends
     * "3", and a reply of current_page 3 appends those rows and sets page to 3.
     */
    private void loadMore() {
        Map<String, String> params = new HashMap<>();
        params.put("token", UserSession.getToken());
        params.put("page", "" + (page + 1));     // page
        // Must stay equal to the status sent by refreshData. Otherwise pages from two different
        // lists would be mixed in one adapter.
        params.put("status", "2");

        addDisposable(MyApplication.getApi().getMyLoanList(params)
                .compose(RxSchedulers.<String>io_main(getContext()))
                .subscribeWith(new ActivitySubscriber<String>(getContext()) {
                    @Override
                    protected void onHandleSuccess(String s) { handleSuccess(s); }

                    protected void handleSuccess(String s) {
                        Logger.d("加载对接中列表信息,onHandleSuccess：" + s);
                        // When handleResponse returns true, nothing is parsed; the list leaves its
                        // loading state with page unchanged, so the next load-more repeats the
                        // same page number.
                        if (ResponseHelper.handleResponse(getContext(), s)) {
                            recyclerView.setLoadMoreEnabled(true);
                            recyclerView.setPullRefreshEnabled(true);
                            // 刷新完成
                            recyclerView.refreshComplete(0);
                            wrapperAdapter.notifyDataSetChanged();
                        } else {
                            JSONObject jsonObject = ResponseHelper.getData(s);
                            int currentPage = jsonObject.optInt("current_page");
                            // An unchanged page number means nothing new. With page = 2 and a
                            // reply of current_page 2, the footer switches to no-more and no rows
                            // are added.
                            if (currentPage == page) {
                                recyclerView.setNoMore(true);
                                recyclerView.refreshComplete(0);
                                wrapperAdapter.notifyDataSetChanged();
                            } else {
                                // page follows the server's reported page, not the requested
                                // number.
                                page = currentPage;
                                List<ApprovalItem> datas = new ArrayList<>();
                                JSONArray dataArray = jsonObject.optJSONArray("data");
                                // A missing data array counts as empty, so the loop adds nothing.
                                if (dataArray == null) {
                                    dataArray = new JSONArray();
                                }

                                for (int i = 0; i < dataArray.length(); i++) {
                                    JSONObject obj = dataArray.optJSONObject(i);
                                    // Non-object entries are skipped.
                                    if (obj == null) continue;

                                    ApprovalItem item = new ApprovalItem();
                                    // Every field is kept as the string the server sent, with ""
                                    // for an absent key. The adapter adds the units when it
                                    // displays them.
                                    item.setName(obj.optString("m_name"));
                                    item.setProductName(obj.optString("p_name"));
                                    item.setId(obj.optString("id"));

                                    item.setAmount(obj.optString("borrow_money"));

                                    item.setDuration(obj.optString("borrow_term"));
                                    item.setPhone(obj.optString("mobile"));
                                    item.setTime(obj.optString("buy_time"));
                                    datas.add(item);
                                }

                                recyclerView.setLoadMoreEnabled(true);
                                recyclerView.setPullRefreshEnabled(true);

                                // Appends to the rows already shown; the empty view depends on the
                                // total count, not on this page alone.
                                adapter.appendItems(datas);
                                if (adapter.getItems().size() == 0) {
                                    emptyView.setVisibility(View.VISIBLE);
                                } else {
                                    emptyView.setVisibility(View.GONE);
                                }

                                // 刷新完成
                                recyclerView.refreshComplete(0);
                                wrapperAdapter.notifyDataSetChanged();
                            }
                        }
                    }

                    // A failed load-more keeps page and the rows as they are, and re-enables both
                    // gestures so the user can retry.
                    @Override
                    protected void onHandleError(String s) {
                        super.onHandleError(s);
                        recyclerView.setLoadMoreEnabled(true);
                        recyclerView.setPullRefreshEnabled(true);
                        recyclerView.refreshComplete(0);
                        wrapperAdapter.notifyDataSetChanged();
                    }
                }));
    }

    /**
     * Fetches page 1 with the same status as loadMore. On a parsed reply it replaces all rows with
     * that page.
     */
    private void refreshData() {
        Map<String, String> params = new HashMap<>();
        params.put("token", UserSession.getToken());
        params.put("page", "1");     // page
        params.put("status", "2");

        addDisposable(MyApplication.getApi().getMyLoanList(params)
                .compose(RxSchedulers.<String>io_main(getContext()))
                .subscribeWith(new ActivitySubscriber<String>(getContext()) {
                    @Override
                    protected void onHandleSuccess(String s) { handleSuccess(s); }

                    protected void handleSuccess(String s) {
                        Logger.d("刷新审批中列表信息,onHandleSuccess：" + s);
                        // On this branch the empty view keeps whatever visibility it already had,
                        // since only the list's loading state is reset.
                        if (ResponseHelper.handleResponse(getContext(), s)) {
                            recyclerView.setLoadMoreEnabled(true);
                            recyclerView.setPullRefreshEnabled(true);
                            recyclerView.refreshComplete(0);
                            wrapperAdapter.notifyDataSetChanged();
                        } else {
                            JSONObject jsonObject = ResponseHelper.getData(s);
                            // Set before the rows are rebuilt, so the following loadMore asks for
                            // page 2.
                            page = 1;

                            List<ApprovalItem> datas = new ArrayList<>();
                            JSONArray dataArray = jsonObject.optJSONArray("data");
                            if (dataArray == null) {
                                dataArray = new JSONArray();
                            }

                            for (int i = 0; i < dataArray.length(); i++) {
                                JSONObject obj = dataArray.optJSONObject(i);
                                if (obj == null) continue;

                                ApprovalItem item = new ApprovalItem();
                                item.setName(obj.optString("m_name"));
                                item.setProductName(obj.optString("p_name"));
                                item.setId(obj.optString("id"));

                                item.setAmount(obj.optString("borrow_money"));

                                item.setDuration(obj.optString("borrow_term"));
                                item.setPhone(obj.optString("mobile"));
                                item.setTime(obj.optString("buy_time"));
                                datas.add(item);
                            }

                            // Clearing before appending makes a refresh replace the rows; without
                            // it, every pull or post-cancel refresh would add page 1 again beneath
                            // the old rows.
                            adapter.clearItems();
                            recyclerView.setLoadMoreEnabled(true);
                            recyclerView.setPullRefreshEnabled(true);

                            adapter.appendItems(datas);
                            if (adapter.getItems().size() == 0) {
                                emptyView.setVisibility(View.VISIBLE);
                            } else {
                                emptyView.setVisibility(View.GONE);
                            }

                            // 刷新完成
                            recyclerView.refreshComplete(0);
                            wrapperAdapter.notifyDataSetChanged();
                        }
                    }

                    // Old rows and the empty view are left unchanged on failure; only the loading
                    // state ends.
                    @Override
                    protected void onHandleError(String s) {
                        super.onHandleError(s);

                        recyclerView.setLoadMoreEnabled(true);
                        recyclerView.setPullRefreshEnabled(true);
                        recyclerView.refreshComplete(0);
                        wrapperAdapter.notifyDataSetChanged();
                    }
                }));
    }

    /**
     * Handles only the title bar's back arrow. Any other view routed here does nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titlebar_left_img: finish(); break;
        }
    }

    /**
     * Binds ApprovalItem rows to item_approval_list. It attaches a cancel listener to each bound
     * row.
     */
    private class ApprovalsAdapter extends ListBaseAdapter<ApprovalItem> {

        public ApprovalsAdapter(Context context) {
            super(context);
        }

        @Override
        public int getLayoutId() {
            return R.layout.item_approval_list;
        }

        @Override
        public void bindItem(SuperViewHolder holder, int position) {
            // Declared final so the click listener below can capture this row's item and send its
            // id even after the holder is reused for another position.
            final ApprovalItem item = items.get(position);
            ((TextView) holder.findView(R.id.item_approvals_name)).setText(item.getName());
            ((TextView) holder.findView(R.id.item_approvals_product_name)).setText(item.getProductName());
            ((TextView) holder.findView(R.id.item_approvals_product_amount)).setText(item.getAmount() + "万");
            ((TextView) holder.findView(R.id.item_approvals_product_duration)).setText(item.getDuration() + "个月");
            ((TextView) holder.findView(R.id.item_approvals_time)).setText(item.getTime());
            ((TextView) holder.findView(R.id.item_approvals_phone)).setText(item.getPhone());

            ((TextView) holder.findView(R.id.item_approvals_btn)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sends only the id. The row stays on screen until the refresh that follows a
                    // confirmed success.
                    cancelLoan(item.getId());
                }
            });
        }
    }

    // 取消贷款
    private void cancelLoan(final String loanId) {
        // Unlike the list calls, which pass a Map, the id goes in a body built from RequestParams.
        // loadingDialog comes from initViewsAndData, and cancel buttons only exist after a load, so it is
        // set by the time this runs.
        RequestParams params = new RequestParams();
        params.put("id", loanId);

        // The id travels in a request body, unlike the list calls, which pass a Map.
        RequestBody body = params.toRequestBody();
        // Passing loadingDialog to both the transformer and the subscriber ties the dialog to this
        // request alone.
        addDisposable(MyApplication.getApi().cancelLoan(body)
                .compose(RxSchedulers.<String>io_main(getContext(), loadingDialog))
                .subscribeWith(new ActivitySubscriber<String>(getContext(), loadingDialog) {
                    @Override
                    protected void onHandleSuccess(String s) { handleSuccess(s); }

                    protected void handleSuccess(String s) {
                        Logger.d("放弃借款返回信息,onHandleSuccess：" + s);
                        // Only the branch where handleResponse returns false does anything here;
                        // otherwise no message is shown and the list is not refreshed.
                        if (!ResponseHelper.handleResponse(getContext(), s)) {
                            // The message comes from resultInfo in the data object, and falls back
                            // to "取消成功" when that key is absent.
                            JSONObject jsonObject = ResponseHelper.getData(s);

                            // 取消成功
                            showMessageDialog(jsonObject.optString("resultInfo", "取消成功"), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // recyclerView is only assigned in initViewsAndData; the check keeps a
                                    // confirm click from throwing if that never ran.
                                    if (recyclerView != null) {
                                        recyclerView.refresh();
                                    }
                                }
                            });
                        }
                    }
                }));
    }

    /**
     * One row of the list, filled from the JSON keys m_name, p_name, id, borrow_money,
     * borrow_term, mobile and buy_time. Every field is a string.
     */
    class ApprovalItem {
        String name, productName, id;

        /**
         * Shown with the 万 suffix appended as text. "50" displays as "50万", and an absent value
         * displays as just "万".
         */
        String amount;  // 意向额度
        /**
         * Shown with 个月 appended as text, so "12" displays as "12个月".
         */
        String duration; // 期限（月）

        String phone;

        String time;

        public ApprovalItem() {}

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

        public String getTime() {
            return time;
        }

        public void setTime(String time) {
            this.time = time;
        }

        /**
         * The value that cancelLoan sends as the id parameter when this row's cancel button is
         * tapped.
         */
        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }
    }
}
