/*
 * Shows a paged, pull-to-refresh list of credit-card products, and on a tap records the click on
 * the server and opens the product's URL in WebViewActivity. ApplyCardAdapter holds the items and
 * is wrapped by LRecyclerViewAdapter for the LRecyclerView. Pull-to-refresh calls refreshCards,
 * which requests without a page number, replaces the list and sets currentPage to 1. Load-more
 * calls loadNextPage, which asks for currentPage + 1 and appends. Both paths share currentPage,
 * the adapter's items and the empty-state layout, and the first load comes from a programmatic
 * refresh at the end of setup.
 */
package com.calrolio.ui.home;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.orhanobut.logger.Logger;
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
import com.calrolio.util.ImageLoader;
import com.calrolio.base.BaseActivity;
import com.calrolio.base.lrecyclerview.ListBaseAdapter;
import com.calrolio.base.lrecyclerview.SuperViewHolder;
import com.calrolio.ui.WebViewActivity;
import com.calrolio.ui.home.model.LoanProduct;
import com.calrolio.view.LoadingDialog;
import com.calrino.rx.RxSchedulers;

import okhttp3.RequestBody;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 功能：申请信用卡页面
 */
public class ApplyCardListActivity extends BaseActivity {

    /**
     * The wrapper adapter is the one the list view uses and the one notified after changes;
     * cardAdapter owns the actual item list.
     */
    private LRecyclerView recyclerView;
    private LRecyclerViewAdapter wrapperAdapter;
    private LinearLayout noDataLayout;
    private ApplyCardAdapter cardAdapter;

    /**
     * Last page number loaded: 0 before the first successful refresh, 1 after a refresh, then the
     * server's current_page after each load-more that returns a new page.
     */
    private int currentPage = 0;

    @Override
    public void configureLayout() {
        layoutId = R.layout.activity_apply_card_list;
        hasTitleBar = true;
    }

    @Override
    protected void initViewsAndData() {
        ((TextView) findView(R.id.titlebar_center_tv)).setText("信用卡专区");
        findView(R.id.titlebar_left_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        noDataLayout = (LinearLayout) findView(R.id.list_nodata);

        recyclerView = (LRecyclerView) findView(R.id.card_list);
        cardAdapter = new ApplyCardAdapter(getContext());
        wrapperAdapter = new LRecyclerViewAdapter(cardAdapter);
        recyclerView.setAdapter(wrapperAdapter);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setRefreshProgressStyle(23);
        recyclerView.setArrowImageView(R.drawable.ic_pulltorefresh_arrow);
        recyclerView.setLoadingMoreProgressStyle(23);
        recyclerView.setHeaderViewColor(R.color.theme_black, R.color.theme_black, R.color.basic_bg_color);
        recyclerView.setFooterViewColor(R.color.theme_black, R.color.theme_black, R.color.basic_bg_color);
        recyclerView.setFooterViewHint("拼命加载中", "已经全部为你呈现了", "网络不给力啊，点击再试一次吧");

        recyclerView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshCards();
            }
        });

        recyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadNextPage();
            }
        });

        // Both gestures are enabled before the first load; each response path enables them again
        // when it finishes.
        recyclerView.setLoadMoreEnabled(true);
        recyclerView.setPullRefreshEnabled(true);
        wrapperAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The click position indexes cardAdapter's item list directly, so that list must
                // stay in display order.
                openCard(cardAdapter.getItems().get(position));
            }
        });

        loadingDialog = LoadingDialog.createDefault(getContext());
        if (recyclerView != null) {
            // Triggers the refresh listener, so the first page arrives through refreshCards like a
            // user pull would.
            recyclerView.refresh();
        }
    }

    /**
     * A null product is ignored. Any exception while starting the web page is caught and printed,
     * leaving the list on screen.
     */
    private void openCard(LoanProduct p) {
        try {
            if (p != null) {
                // The click is recorded asynchronously and not awaited; the web page opens
                // whatever the outcome of that request.
                recordCardClick(p.getId());
                Intent intent = new Intent();
                intent.setClass(getContext(), WebViewActivity.class);
                intent.putExtra("url", p.getUrl());
                startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An empty id sends nothing. The response is only logged, and the screen does not change
     * either way.
     */
    private void recordCardClick(String id) {
        if (!TextUtils.isEmpty(id)) {
            RequestBody requestBody = new RequestParams().put("id", id).toRequestBody();
            addDisposable(MyApplication.getApi().applyCreditCard(requestBody)
                    .compose(RxSchedulers.io_main(getContext()))
                    .subscribeWith(new ActivitySubscriber(getContext()) {
                        @Override
                        protected void onHandleSuccess(Object o) {
                            handleRecordResponse((String) o);
                        }

                        protected void handleRecordResponse(String result) {
                            Logger.d("点击信用卡列表项" + " onHandleSuccess：" + result);

                            if (!ResponseHelper.handleResponse(ApplyCardListActivity.this.getContext(), result)) {

                            }
                        }
                    }));
        }
    }

    private void loadNextPage() {
        // The page is sent as a string one past the last page loaded; for example, currentPage 2
        // sends "3".
        Map<String, Object> params = new RequestParams().put("page", "" + (currentPage + 1)).getParams();

        addDisposable(MyApplication.getApi().getCreditCardList(params)
                .compose(RxSchedulers.io_main(getContext()))
                .subscribeWith(new ActivitySubscriber(getContext()) {
                    @Override
                    protected void onHandleSuccess(Object o) {
                        handleLoadMoreResponse((String) o);
                    }

                    protected void handleLoadMoreResponse(String result) {
                        Logger.d("加载信用卡列表" + " onHandleSuccess：" + result);

                        if (!ResponseHelper.handleResponse(ApplyCardListActivity.this.getContext(), result)) {
                            JSONObject dataJSONObject = ResponseHelper.getData(result);
                            // optInt gives 0 when current_page is absent.
                            int curPage = dataJSONObject.optInt("current_page");
                            // A reply that repeats the last loaded page means there is nothing
                            // further. For example, currentPage 3, request page 4, reply
                            // current_page 3: the footer switches to no-more and nothing is
                            // appended.
                            if (curPage == currentPage) {
                                recyclerView.setNoMore(true);
                                recyclerView.refreshComplete(0);
                                wrapperAdapter.notifyDataSetChanged();
                            } else {
                                // currentPage takes the page number the server reports, not the
                                // one requested.
                                currentPage = curPage;

                                List<LoanProduct> cards = new ArrayList<>();
                                JSONArray dataArray = dataJSONObject.optJSONArray("data");
                                // A missing "data" array is treated as empty, and entries that are
                                // not JSON objects are skipped.
                                if (dataArray == null) dataArray = new JSONArray();
                                for (int i = 0; i < dataArray.length(); i++) {
                                    JSONObject obj = dataArray.optJSONObject(i);
                                    if (obj != null) {
                                        LoanProduct card = new LoanProduct(obj);
                                        cards.add(card);
                                    }
                                }

                                recyclerView.setLoadMoreEnabled(true);
                                recyclerView.setPullRefreshEnabled(true);

                                cardAdapter.appendItems(cards);
                                // The empty-state layout depends on the whole list, not this page,
                                // so an empty later page keeps it hidden.
                                if (cardAdapter.getItems().size() == 0) {
                                    noDataLayout.setVisibility(View.VISIBLE);
                                } else {
                                    noDataLayout.setVisibility(View.GONE);
                                }
                                // Ends the load-more state so the footer stops showing progress.
                                recyclerView.refreshComplete(0);
                                wrapperAdapter.notifyDataSetChanged();
                            }
                        } else {
                            // A flagged reply goes through onHandleError, so the list leaves its
                            // loading state just as it does after a failed request.
                            onHandleError("");
                        }
                    }

                    @Override
                    protected void onHandleError(String error) {
                        // currentPage is left unchanged here, so the next load-more asks for the
                        // same page again.
                        recyclerView.setLoadMoreEnabled(true);
                        recyclerView.setPullRefreshEnabled(true);
                        recyclerView.refreshComplete(0);
                        wrapperAdapter.notifyDataSetChanged();
                    }
                }));
    }

    private void refreshCards() {
        // No page parameter is sent, and a successful reply is taken as page 1.
        Map<String, Object> params = new RequestParams().getParams();

        addDisposable(MyApplication.getApi().getCreditCardList(params)
                .compose(RxSchedulers.io_main(getContext()))
                .subscribeWith(new ActivitySubscriber(getContext()) {
                    @Override
                    protected void onHandleSuccess(Object o) {
                        handleRefreshResponse((String) o);
                    }

                    protected void handleRefreshResponse(String result) {
                        Logger.d("刷新信用卡列表" + " onHandleSuccess：" + result);

                        if (!ResponseHelper.handleResponse(ApplyCardListActivity.this.getContext(), result)) {
                            // Set before parsing, so a later load-more asks for page 2 even if
                            // this page came back empty.
                            currentPage = 1;

                            JSONObject dataJSONObject = ResponseHelper.getData(result);
                            List<LoanProduct> cards = new ArrayList<>();
                            JSONArray dataArray = dataJSONObject.optJSONArray("data");
                            if (dataArray == null) dataArray = new JSONArray();
                            for (int i = 0; i < dataArray.length(); i++) {
                                JSONObject obj = dataArray.optJSONObject(i);
                                if (obj != null) {
                                    LoanProduct card = new LoanProduct(obj);
                                    cards.add(card);
                                }
                            }

                            // Items are cleared only after a successful reply, so a failed refresh
                            // keeps the old list on screen.
                            cardAdapter.clearItems();

                            // Re-enabled here because the refresh gesture may have been triggered
                            // while load-more was in progress.
                            recyclerView.setLoadMoreEnabled(true);
                            recyclerView.setPullRefreshEnabled(true);

                            cardAdapter.appendItems(cards);
                            if (cardAdapter.getItems().size() == 0) {
                                noDataLayout.setVisibility(View.VISIBLE);
                            } else {
                                noDataLayout.setVisibility(View.GONE);
                            }
                            recyclerView.refreshComplete(0);
                            wrapperAdapter.notifyDataSetChanged();
                        } else {
                            onHandleError("");
                        }
                    }

                    @Override
                    protected void onHandleError(String error) {
                        // A failed refresh only closes the loading header; currentPage and the
                        // items stay as they were.
                        recyclerView.setLoadMoreEnabled(true);
                        recyclerView.setPullRefreshEnabled(true);
                        recyclerView.refreshComplete(0);
                        wrapperAdapter.notifyDataSetChanged();
                    }
                }));
    }

    /**
     * Binds each LoanProduct to one row of item_apply_card; items is the list that appendItems and
     * clearItems change.
     */
    private class ApplyCardAdapter extends ListBaseAdapter<LoanProduct> {
        ApplyCardAdapter(Context context) {
            super(context);
        }

        @Override
        public int getLayoutId() {
            return R.layout.item_apply_card;
        }

        @Override
        public void bindItem(SuperViewHolder holder, int position) {
            LoanProduct product = items.get(position);

            ((TextView) holder.findView(R.id.item_card_name_tv)).setText(product.getName());
            ((TextView) holder.findView(R.id.item_card_description_tv)).setText(product.getInfo());
            ((TextView) holder.findView(R.id.item_card_description2_tv)).setText(product.getWelfare());
            ((TextView) holder.findView(R.id.item_card_apply_num_tv)).setText(product.getApplyNum() + "人申请");

            ImageView imageView = (ImageView) holder.findView(R.id.item_card_iv);
            // 加载信用卡图片
            ImageLoader.loadImageWithPlaceholder(ApplyCardListActivity.this.getContext(), product.getImg(), imageView, R.drawable.ic_card_default, R.drawable.ic_card_default);

            ((TextView) holder.findView(R.id.item_card_tag_tv)).setText(product.getYearFee());
        }
    }

}
