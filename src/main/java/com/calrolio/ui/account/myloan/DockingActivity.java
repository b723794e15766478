/*
 * Shows the signed-in user's loans with status 1 as a paged list with pull-to-refresh, and lets
 * the user cancel a loan from its row. initViewsAndData builds the list, points its refresh and
 * load-more callbacks at refresh() and loadMore(), then starts the first load. Both methods call
 * getMyLoanList with the session token, a page number and status 1, and turn the reply's data
 * array into LoanItem rows held by DockingAdapter. currentPage is their shared paging state. A
 * row's button calls cancelLoan, and the list reloads only after the user closes the message
 * dialog that follows a successful cancellation.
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

public class DockingActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Made visible after a successful load that leaves the adapter with no rows, and hidden
     * otherwise; failed requests do not change it.
     */
    private LinearLayout emptyView;
    private LRecyclerView recyclerView;
    private DockingAdapter adapter;
    /**
     * Wrapper around the inner adapter. It is what the RecyclerView holds, so every
     * notifyDataSetChanged below goes through it.
     */
    private LRecyclerViewAdapter lRecyclerAdapter;
    // 当前已加载的页码
    private int currentPage = 1;

    @Override
    public void configureLayout() {
        // Only assigns the inherited layoutId and hasTitleBar fields; nothing in this class reads
        // them.
        layoutId = R.layout.activity_docking;
        hasTitleBar = true;
    }

    @Override
    protected void initViewsAndData() {
        setImmersive(false);
        ((TextView)findView(R.id.titlebar_center_tv)).setText("对接中");

        // onClick below handles this back arrow by finishing the activity.
        findView(R.id.titlebar_left_img).setOnClickListener(this);

        emptyView = (LinearLayout) findView(R.id.list_nodata);

        // 设置列表
        recyclerView = (LRecyclerView) findView(R.id.act_docking_list);
        adapter = new DockingAdapter(getContext());
        lRecyclerAdapter = new LRecyclerViewAdapter(adapter);
        recyclerView.setAdapter(lRecyclerAdapter);
        // DensityUtils.dp2px converts 15dp to pixels for the gap between rows, drawn in the basic
        // background colour with no padding.
        float dividerHeight = DensityUtils.dp2px(getContext(), 15f);
        DividerDecoration divider = new DividerDecoration.Builder(getContext())
                .setHeight(dividerHeight)
                .setPadding(0f)
                .setColorResource(R.color.basic_bg_color)
                .build();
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
        // Pull-to-refresh, the refresh() call below and the refresh after a cancellation all
        // arrive here and reload page 1.
        recyclerView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });
        // Reaching the footer asks for currentPage + 1 through loadMore().
        recyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadMore();
            }
        });
        recyclerView.setLoadMoreEnabled(true);
        recyclerView.setPullRefreshEnabled(true);

        // Stored in the inherited loadingDialog field; cancelLoan passes it to its request so the
        // dialog goes with that call.
        loadingDialog = LoadingDialog.createWithMessage(getContext(), "");
        // Fires the refresh listener registered above, so this call loads the first page; it has
        // to come after the listeners are set.
        recyclerView.refresh();
    }

    /**
     * 加载更多列表
     */
    private void loadMore() {
        // Sends page currentPage + 1; with currentPage 3, "4" is sent. currentPage is updated only
        // from a good reply, so after a failure the same page is asked for again.
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", UserSession.getToken());
        params.put("page", "" + (currentPage + 1));
        // 状态 1：对接中
        params.put("status", "1");
        // The subscription is given to the inherited addDisposable, and the reply goes to the
        // anonymous ActivitySubscriber below.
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
                    // ResponseHelper.handleResponse is handled as a failed reply.
                    protected void handleResult(String json) {
                        Logger.d("加载对接中列表信息,onHandleSuccess：" + json);
                        if (ResponseHelper.handleResponse(DockingActivity.this.getContext(), json)) {
                            // 显示错误信息
                            recyclerView.setLoadMoreEnabled(true);
                            recyclerView.setPullRefreshEnabled(true);
                            // Ends the loading state and enables both gestures again so the user
                            // can retry; currentPage and the rows already shown stay as they were.
                            recyclerView.refreshComplete(0);
                            lRecyclerAdapter.notifyDataSetChanged();

                        } else {
                            // 返回正确信息
                            JSONObject data = ResponseHelper.getData(json);
                            // 如果服务器端页码和客户端页码一直，表明无新纪录
                            int serverPage = data.optInt("current_page");
                            // A reply giving the page already held means nothing is left. For
                            // example, currentPage 1 and page 2 requested: current_page 1 in the
                            // reply switches the footer to no-more, and current_page 2 appends its
                            // rows and stores 2.
                            if (serverPage == currentPage) {
                                recyclerView.setNoMore(true);
                                recyclerView.refreshComplete(0);
                                lRecyclerAdapter.notifyDataSetChanged();
                            }
                            else {
                                // 循环构造数据
                                currentPage = serverPage;
                                // currentPage now follows the server's page number, not the number
                                // that was requested.
                                List<LoanItem> lis = new ArrayList<LoanItem>();
                                JSONArray dataArray = data.optJSONArray("data");
                                // A missing data array counts as an empty page, so nothing is
                                // appended but the page number is still stored.
                                if (dataArray == null) dataArray = new JSONArray();
                                for (int i = 0; i < dataArray.length(); i++) {
                                    JSONObject object = dataArray.optJSONObject(i);
                                    // Entries that are not objects are skipped; missing fields
                                    // become empty strings through optString, and an empty id is
                                    // what cancelLoan later receives.
                                    if (object != null) {
                                        LoanItem item = new LoanItem();
                                        item.setName(object.optString("m_name"));
                                        item.setProductName(object.optString("p_name"));
                                        item.setId(object.optString("id"));
                                        item.setAmount(object.optString("borrow_money"));
                                        item.setDuration(object.optString("borrow_term"));
                                        item.setPhone(object.optString("mobile"));
                                        item.setBuyTime(object.optString("buy_time"));
                                        lis.add(item);
                                    }
                                }

                                recyclerView.setLoadMoreEnabled(true);
                                recyclerView.setPullRefreshEnabled(true);
                                // Appends after the existing rows. The empty check counts every
                                // row held, so during load-more the empty view shows only when no
                                // page has produced any row.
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
                        // Runs after ActivitySubscriber's own error handling and releases the list
                        // from its loading state so it can be retried; rows and currentPage are
                        // unchanged.
                        super.onHandleError(message);
                        recyclerView.setLoadMoreEnabled(true);
                        recyclerView.setPullRefreshEnabled(true);
                        recyclerView.refreshComplete(0);
                        lRecyclerAdapter.notifyDataSetChanged();
                    }
                }));
    }


    /**
     * Reloads page 1 with status 1. The old rows are replaced only after a successful reply has
     * been parsed, so a failure keeps them on screen.
     */
    private void refresh() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", UserSession.getToken());
        params.put("page", "1");
        params.put("status", "1");
        addDisposable(MyApplication.getApi().getMyLoanList(params)
                .compose(RxSchedulers.io_main(getContext()))
                .subscribeWith(new ActivitySubscriber(getContext()){
                    @Override
                    protected void onHandleSuccess(Object t) {
                        handleResult((String) t);
                    }
                    protected void handleResult(String json) {
                        Logger.d("刷新对接中列表信息,onHandleSuccess：" + json);
                        if (ResponseHelper.handleResponse(DockingActivity.this.getContext(), json)) {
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
                            // currentPage is reset to 1 without reading current_page, so the next
                            // load-more asks for page 2.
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
                                    lis.add(item);
                                }
                            }

                            // Clearing comes after the new rows are built and before they are
                            // appended, so the adapter then holds only this reply's rows.
                            adapter.clearItems();
                            recyclerView.setLoadMoreEnabled(true);
                            recyclerView.setPullRefreshEnabled(true);
                            adapter.appendItems(lis);
                            // After a refresh the adapter holds only page-1 rows, so an empty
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
    public void onClick(View v) {
        // Only the title-bar back arrow uses this listener; other ids do nothing.
        switch (v.getId()) {
            case R.id.titlebar_left_img : finish(); break;
            default: break;
        }
    }

    /**
     * Sends the row's id to cancelLoan. The id is the string from the list reply, which is empty
     * when that field was missing.
     */
    private void cancelLoan(String id) {
        // The request body carries only the id. loadingDialog is passed both to the scheduler
        // transform and to the subscriber.
        RequestBody body = new RequestParams().put("id", id).toRequestBody();
        addDisposable(MyApplication.getApi().cancelLoan(body)
                .compose(RxSchedulers.io_main(getContext(), loadingDialog))
                .subscribeWith(new ActivitySubscriber(getContext(), loadingDialog){
                    @Override
                    protected void onHandleSuccess(Object t) {
                        handleResult((String) t);
                    }
                    protected void handleResult(String json) {
                        Logger.d("放弃借款返回信息,onHandleSuccess：" + json);
                        // A reply that handleResponse treats as failed ends here, without a dialog
                        // or a refresh, so the row stays in the list.
                        if (ResponseHelper.handleResponse(DockingActivity.this.getContext(), json)) return;
                        JSONObject data = ResponseHelper.getData(json);
                        // Shows resultInfo from the reply's data, or 取消成功 when it is absent. The
                        // list reloads only when the dialog's button is pressed, not when the call
                        // returns.
                        DockingActivity.this.showMessageDialog(data.optString("resultInfo", "取消成功"), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Guards the refresh in case the list was never set up.
                                if (recyclerView != null) {
                                    recyclerView.refresh();
                                }
                            }
                        });
                    }
                }));
    }

    /**
     * One row of the list, filled from a reply entry by refresh or loadMore; unlike the completed
     * list's row it has no rating flag.
     */
    class LoanItem {
        String name;
        String productName;
        String buyTime;
        String phone;
        String duration;
        String amount;
        String id;

        public LoanItem() {}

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

        public String getBuyTime() {
            return buyTime;
        }

        public void setBuyTime(String buyTime) {
            this.buyTime = buyTime;
        }

        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public String getDuration() {
            return duration;
        }

        public void setDuration(String duration) {
            this.duration = duration;
        }

        public String getAmount() {
            return amount;
        }

        public void setAmount(String amount) {
            this.amount = amount;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }
    }

    /**
     * Binds LoanItem rows into item_docking_list views; the rows live in the inherited items field
     * that appendItems and clearItems change.
     */
    private class DockingAdapter extends ListBaseAdapter<LoanItem> {

        public DockingAdapter(Context context) {
            super(context);
        }

        @Override
        public int getLayoutId() {
            return R.layout.item_docking_list;
        }

        @Override
        public void bindItem(SuperViewHolder holder, int position) {
            // The amount gets the suffix 万 and the term 个月, so empty fields show only the suffix.
            // The button's listener captures this loanItem, so a click cancels the row bound to
            // this holder when the listener was set.
            final LoanItem loanItem = items.get(position);
            ((TextView)holder.findView(R.id.item_docking_name)).setText(loanItem.getName());
            ((TextView)holder.findView(R.id.item_docking_time)).setText(loanItem.getBuyTime());
            ((TextView)holder.findView(R.id.item_docking_product_name)).setText(loanItem.getProductName());
            ((TextView)holder.findView(R.id.item_docking_product_amount)).setText(loanItem.getAmount() + "万");
            ((TextView)holder.findView(R.id.item_docking_product_duration)).setText(loanItem.getDuration() + "个月");
            ((TextView)holder.findView(R.id.item_docking_phone)).setText(loanItem.getPhone());
            ((TextView)holder.findView(R.id.item_docking_btn)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cancelLoan(loanItem.getId());
                }
            });
        }
    }

}
