/*
 * Shows the withdrawal records fetched with the session token from getWithdrawalsLog in a paged
 * list that supports pull-to-refresh and load-more. initViewsAndData sets up the LRecyclerView.
 * Its refresh listener calls refreshData, which asks for page 1 and replaces every row, and its
 * load-more listener calls loadMore, which asks for the next page and appends rows. Both turn each
 * JSON object under data into a WithdrawLogItem for WithdrawLogAdapter. The page field is the
 * state the two calls share: refreshData resets it to 1, and loadMore moves it to the page the
 * server reports, so load-more counts on a refresh having set it first.
 */
package com.calrolio.ui.account;

import android.content.Context;
import android.support.v4.content.ContextCompat;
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

/**
 * 提现记录
 */
public class WithdrawLogActivity extends BaseActivity {

    /**
     * Holds the rows and the pull/load-more gestures; every response handler below re-enables both
     * gestures and ends the loading state on it.
     */
    private LRecyclerView recyclerView;
    /**
     * Shown when the adapter holds no rows after a load, and hidden otherwise.
     */
    private LinearLayout emptyView;

    private WithdrawLogAdapter adapter;
    private LRecyclerViewAdapter wrapperAdapter;
    /**
     * The last page merged into the list. Every successful refresh sets it to 1, and a load-more
     * that brings a new page replaces it with the server's current_page.
     */
    private int page = 1;

    @Override
    public void configureLayout() {
        layoutId = R.layout.activity_withdraw_log;
        hasTitleBar = true;
    }

    @Override
    protected void initViewsAndData() {
        ((TextView) findView(R.id.titlebar_center_tv)).setText("提现记录");
        // The back arrow in the title bar only closes this screen.
        findView(R.id.titlebar_left_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        emptyView = (LinearLayout) findView(R.id.list_nodata);
        recyclerView = (LRecyclerView) findView(R.id.act_withdraw_log_list);

        // The rows live in adapter, but the list is given the wrapper, so after changing adapter's
        // items the callbacks notify wrapperAdapter.
        adapter = new WithdrawLogAdapter(getContext());

        wrapperAdapter = new LRecyclerViewAdapter(adapter);
        recyclerView.setAdapter(wrapperAdapter);

        // A 15dp gap, converted to pixels, drawn between rows in the background colour.
        float dividerHeight = DensityUtils.dp2px(getContext(), 15.0F);
        final DividerDecoration divider = new DividerDecoration.Builder(getContext())
                .setHeight(dividerHeight)
                .setPadding(0)
                .setColorResource(R.color.basic_bg_color)
                .build();
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(divider);
        recyclerView.setLayoutManager(new LinearLayoutManager
                (getContext()));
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

        // Both gestures start enabled; the response handlers switch them back on after every reply
        // or failure.
        recyclerView.setLoadMoreEnabled(true);
        recyclerView.setPullRefreshEnabled(true);
        loadingDialog = LoadingDialog.createWithMessage(getContext(), "");

        // Starts a pull-to-refresh in code, so the first page arrives through the listener above
        // and refreshData, the same path as a user pull.
        recyclerView.refresh();     //执行刷新操作
    }

    /**
     * Requests page + 1 and appends its rows only if the server reports a page other than the one
     * already held. For example, with page = 1 it asks for "2"; a reply with current_page 2
     * appends the rows and sets page to 2.
     */
    private void loadMore() {
        Map<String, String> params = new HashMap<>();
        params.put("token", UserSession.getToken());
        params.put("page", "" + (page + 1));     // page

        addDisposable(MyApplication.getApi().getWithdrawalsLog(params)
                .compose(RxSchedulers.<String>io_main(getContext()))
                .subscribeWith(new ActivitySubscriber<String>(getContext()) {
                    @Override
                    protected void onHandleSuccess(String s) {
                        handleSuccess(s);
                    }

                    protected void handleSuccess(String s) {
                        Logger.d("加载提现记录列表信息 onHandleSuccess：" + s);
                        // When handleResponse returns true, the body is not parsed. The list only
                        // leaves its loading state and page keeps its value, so the next load-more
                        // asks for the same page again.
                        if (ResponseHelper.handleResponse(getContext(), s)) {
                            recyclerView.setLoadMoreEnabled(true);
                            recyclerView.setPullRefreshEnabled(true);
                            // 刷新完成
                            recyclerView.refreshComplete(0);
                            wrapperAdapter.notifyDataSetChanged();
                        } else {
                            JSONObject jsonObject = ResponseHelper.getData(s);
                            int currentPage = jsonObject.optInt("current_page");
                            // A reply whose current_page equals the page already held brings
                            // nothing new. With page = 3, a reply of current_page 3 marks the list
                            // as having no more rows instead of appending a copy of page 3.
                            if (currentPage == page) {
                                recyclerView.setNoMore(true);
                                recyclerView.refreshComplete(0);
                                wrapperAdapter.notifyDataSetChanged();
                            } else {
                                // The page number is taken from the server, not from the requested
                                // number, so the next request builds on what was actually
                                // returned.
                                page = currentPage;
                                List<WithdrawLogItem> datas = new ArrayList<>();
                                JSONArray dataArray = jsonObject.optJSONArray("data");
                                // A missing or non-array data entry is treated as an empty page,
                                // so the loop runs zero times and nothing is appended.
                                if (dataArray == null) {
                                    dataArray = new JSONArray();
                                }

                                for (int i = 0; i < dataArray.length(); i++) {
                                    JSONObject obj = dataArray.optJSONObject(i);
                                    // Entries that are not JSON objects are skipped rather than
                                    // turned into blank rows.
                                    if (obj == null) continue;

                                    WithdrawLogItem item = new WithdrawLogItem();
                                    // A missing w_money becomes 0.0. The optString and optInt
                                    // calls below give "" and 0 for absent keys.
                                    item.setMoney(obj.optDouble("w_money", 0.0d));
                                    item.setTime(obj.optString("add_time"));

                                    item.setStatus(obj.optInt("apply_status"));
                                    item.setStatusName(obj.optString("status_name"));

                                    datas.add(item);
                                }

                                recyclerView.setLoadMoreEnabled(true);
                                recyclerView.setPullRefreshEnabled(true);

                                // Appends to what is already shown. The empty view is decided by
                                // the total row count, so an empty later page leaves earlier rows
                                // visible.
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

                    // On failure page is unchanged, and both gestures are re-enabled so the user
                    // can retry the same page.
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
     * Always asks for page 1. On success it clears the adapter before adding the new rows, so the
     * list shows exactly the first page.
     */
    private void refreshData() {
        Map<String, String> params = new HashMap<>();
        params.put("token", UserSession.getToken());
        params.put("page", "1");     // page

        addDisposable(MyApplication.getApi().getWithdrawalsLog(params)
                .compose(RxSchedulers.<String>io_main(getContext()))
                .subscribeWith(new ActivitySubscriber<String>(getContext()) {
                    @Override
                    protected void onHandleSuccess(String s) { handleSuccess(s); }

                    protected void handleSuccess(String s) {
                        Logger.d("刷新提现记录列表信息 onHandleSuccess：" + s);
                        if (ResponseHelper.handleResponse(getContext(), s)) {
                            recyclerView.setLoadMoreEnabled(true);
                            recyclerView.setPullRefreshEnabled(true);
                            recyclerView.refreshComplete(0);
                            wrapperAdapter.notifyDataSetChanged();
                            // The empty view is shown only when no rows from an earlier load stay.
                            emptyView.setVisibility(adapter.getItems().size() == 0 ? View.VISIBLE : View.GONE);
                        } else {
                            JSONObject jsonObject = ResponseHelper.getData(s);
                            // Reset before the rows are added, so the next loadMore asks for page
                            // 2.
                            page = 1;

                            List<WithdrawLogItem> datas = new ArrayList<>();
                            JSONArray dataArray = jsonObject.optJSONArray("data");
                            if (dataArray == null) {
                                dataArray = new JSONArray();
                            }

                            for (int i = 0; i < dataArray.length(); i++) {
                                JSONObject obj = dataArray.optJSONObject(i);
                                if (obj == null) {
                                    continue;
                                }

                                WithdrawLogItem item = new WithdrawLogItem();
                                item.setMoney(obj.optDouble("w_money", 0.0d));
                                item.setTime(obj.optString("add_time"));

                                item.setStatus(obj.optInt("apply_status"));
                                item.setStatusName(obj.optString("status_name"));

                                datas.add(item);
                            }

                            // Clearing comes before appending. Without it, each pull would stack
                            // another copy of page 1 under the old rows.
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

                    // Old rows stay on screen when a refresh fails; only the loading state ends
                    // and the empty view follows the current row count.
                    @Override
                    protected void onHandleError(String s) {
                        super.onHandleError(s);
                        recyclerView.setLoadMoreEnabled(true);
                        recyclerView.setPullRefreshEnabled(true);

                        // 刷新完成
                        recyclerView.refreshComplete(0);

                        wrapperAdapter.notifyDataSetChanged();

                        // On failure the empty view is shown here as well, unless rows are
                        // already listed.
                        emptyView.setVisibility(adapter.getItems().size() == 0 ? View.VISIBLE : View.GONE);
                    }
                }));
    }

    /**
     * One row of the list. It is filled only from the JSON keys w_money, add_time, apply_status
     * and status_name in the two response handlers.
     */
    class WithdrawLogItem {
        double money;   // 提现金额
        String time;
        int status;

        String statusName;

        double getMoney() {
            return money;
        }

        String getTime() {
            return time;
        }

        public int getStatus() {
            return status;
        }

        boolean isEnabled() {
            return true;
        }

        public void setMoney(double money) {
            this.money = money;
        }

        public void setTime(String time) {
            this.time = time;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public String getStatusName() {
            return statusName;
        }

        public void setStatusName(String statusName) {
            this.statusName = statusName;
        }
    }

    /**
     * Binds WithdrawLogItem rows to the item_withdraw_log layout; the list draws it through
     * wrapperAdapter.
     */
    private class WithdrawLogAdapter extends ListBaseAdapter<WithdrawLogItem> {

        WithdrawLogAdapter(Context context) {
            super(context);
        }

        @Override
        public int getLayoutId() {
            return R.layout.item_withdraw_log;
        }

        @Override
        public void bindItem(SuperViewHolder holder, int position) {
            // getMoney returns a double, so the money text prints through %s with a decimal part;
            // a w_money of 100 shows as "100.0元".
            WithdrawLogItem info = items.get(position);

            ((TextView) holder.findView(R.id.item_withdraw_log_money_tv)).setText(String.format("%s元", info.getMoney()));
            ((TextView) holder.findView(R.id.item_withdraw_log_date_tv)).setText(info.getTime());

            TextView statusTv = (TextView) holder.findView(R.id.item_withdraw_log_status_tv);
            // Only the colour depends on the numeric status, while the label text comes from
            // status_name as sent. 0 and 2 are orange, 4 is green, and any other value, including
            // the 0 default's neighbours such as 1 or 3, is red.
            switch (info.getStatus()) {
                case 0:
                case 2:
                    statusTv.setTextColor(ContextCompat.getColor(getContext(), R.color.colorOrange));
                    break;
                case 4:
                    statusTv.setTextColor(ContextCompat.getColor(getContext(), R.color.colorGreen));
                    break;
                default:
                    statusTv.setTextColor(ContextCompat.getColor(getContext(), R.color.colorRed));
                    break;
            }
            statusTv.setText(info.getStatusName());
        }
    }
}
