/*
 * Shows one loan order and two horizontal lists of related entries, and reloads all of it from the
 * server each time the screen resumes. initViewsAndData wires the views and builds two MyAdapter
 * instances over items1 and items2. The subscriber in loadOrderData refills those same list
 * objects in place and then notifies the adapters, so the adapters must keep the exact lists they
 * were given. A tap on the first list opens LoanCompanyDetailActivity and a tap on the second
 * opens LoanManagerDetailActivity, each passed the entry's id. The operation button posts
 * cancelLoan, and the screen closes when the result dialog is dismissed.
 */
package com.calrolio.ui.account.myloan;

import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.orhanobut.logger.Logger;
import com.calrolio.MyApplication;
import com.calrolio.R;
import com.calrolio.net.ActivitySubscriber;
import com.calrolio.net.RequestParams;
import com.calrolio.net.ResponseHelper;
import com.calrolio.util.ImageLoader;
import com.calrolio.base.BaseActivity;
import com.calrolio.ui.loan.LoanCompanyDetailActivity;
import com.calrolio.ui.loan.LoanManagerDetailActivity;
import com.calrolio.view.LoadingDialog;
import com.calrino.rx.RxSchedulers;

import okhttp3.RequestBody;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Filled from the single loan object in the response; they are only visible while
     * contentScroll is shown.
     */
    private TextView amountText;
    private TextView durationText;
    private TextView timeText;
    private RecyclerView list1;
    private RecyclerView list2;
    private MyAdapter adapter1;
    private MyAdapter adapter2;
    /**
     * Handed by reference to adapter1 and adapter2, so they are cleared and refilled, never
     * reassigned; a new list here would leave the adapters showing stale data.
     */
    private List<ProductItem> items1 = new ArrayList<>();
    private List<ProductItem> items2 = new ArrayList<>();

    private LinearLayout list1Layout;
    private LinearLayout list2Layout;

    /**
     * Toggled as a pair: when the response holds a usable loan object contentScroll is shown,
     * otherwise emptyView is shown.
     */
    private ScrollView contentScroll;
    private LinearLayout emptyView;


    @Override
    public void configureLayout() {
        layoutId = R.layout.activity_order;
        hasTitleBar = true;
    }

    @Override
    protected void initViewsAndData() {
        setImmersive(false);
        ((TextView) findView(R.id.titlebar_center_tv)).setText("待接单");

        findView(R.id.titlebar_left_img).setOnClickListener(this);

        amountText = findView(R.id.act_order_amount);
        durationText = findView(R.id.act_order_duration);
        timeText = findView(R.id.act_order_time);

        findView(R.id.act_order_operation).setOnClickListener(this);

        contentScroll = findView(R.id.act_order_layout);
        emptyView = findView(R.id.list_nodata);

        list1 = findView(R.id.act_order_list1);
        list1Layout = findView(R.id.list1_layout);
        list2 = findView(R.id.act_order_list2);
        list2Layout = findView(R.id.list2_layout);

        // Each RecyclerView gets its own LinearLayoutManager because a layout manager can be
        // attached to only one RecyclerView at a time.
        LinearLayoutManager layoutManager1 = new LinearLayoutManager(this);
        LinearLayoutManager layoutManager2 = new LinearLayoutManager(this);
        layoutManager1.setOrientation(LinearLayoutManager.HORIZONTAL);
        layoutManager2.setOrientation(LinearLayoutManager.HORIZONTAL);
        list1.setLayoutManager(layoutManager1);
        list2.setLayoutManager(layoutManager2);

        // Declares that content changes do not resize the RecyclerView itself, so
        // notifyDataSetChanged does not force its parent to re-measure.
        list1.setHasFixedSize(true);
        list2.setHasFixedSize(true);

        adapter1 = new MyAdapter(items1);
        adapter2 = new MyAdapter(items2);

        list1.setAdapter(adapter1);
        list2.setAdapter(adapter2);

        // Stored in the inherited field and passed to both the transformer and the subscriber of
        // each request made here.
        loadingDialog = LoadingDialog.createWithMessage(getContext(), "");

        // The first list routes taps to the company detail screen and the second to the manager
        // detail screen; both receive only the tapped item's id.
        adapter1.setOnItemClickListener(new OnItemClickListener2() {
            @Override
            public void onItemClick(String productId) {
                gotoCompanyDetail(productId);
            }
        });
        adapter2.setOnItemClickListener(new OnItemClickListener2() {
            @Override
            public void onItemClick(String productId) {
                gotoManagerDetail(productId);
            }
        });

    }

    /**
     * The load runs here rather than once in initViewsAndData, so each return to the screen refreshes it.
     */
    @Override
    protected void onResume() {
        super.onResume();
        loadOrderData();
    }

    /**
     * Sends an empty RequestParams body. When ResponseHelper.handleResponse returns true, this
     * screen updates nothing; otherwise the loan section and both lists are rebuilt from the data
     * object.
     */
    private void loadOrderData() {

        RequestParams requestParams = new RequestParams();
        RequestBody requestBody = requestParams.toRequestBody();

        addDisposable(MyApplication
                .getApi()
                .getPendingOrdersList(requestBody)
                .compose(RxSchedulers.io_main(getContext(), loadingDialog))
                .subscribeWith(new ActivitySubscriber(getContext(), loadingDialog) {
                    @Override
                    protected void onHandleSuccess(Object o) {
                        handleSuccess((String) o);
                    }

                    protected void handleSuccess(String response) {
                        Logger.d("待接单页面 onHandleSuccess：" + response);
                        if (ResponseHelper.handleResponse(OrderActivity.this.getContext(), response)) {
                        } else {
                            JSONObject jsonObject = ResponseHelper.getData(response);
                            JSONArray loanArray = jsonObject.optJSONArray("loanInfo");
                            // A missing or non-array loanInfo is replaced by an empty array, so
                            // the code below never sees null.
                            if (loanArray == null) {
                                loanArray = new JSONArray();
                            }
                            JSONObject loanItem = null;
                            // Only an array with exactly one element is used. Zero elements, or
                            // two or more, both leave loanItem as an empty object; for example,
                            // [a, b] gives the empty view.
                            if (loanArray.length() == 1) {
                                loanItem = loanArray.optJSONObject(0);
                            }
                            if (loanItem == null) {
                                loanItem = new JSONObject();
                            }
                            // A loan object present but with no keys also counts as empty.
                            if (loanItem.length() != 0) {
                                contentScroll.setVisibility(View.VISIBLE);
                                emptyView.setVisibility(View.GONE);

                                // A missing key shows "xxx". For example, borrow_money "5" is
                                // shown as "5万" and borrow_term "12" as "12个月".
                                amountText.setText(loanItem.optString("borrow_money", "xxx") + "万");
                                durationText.setText(loanItem.optString("borrow_term", "xxx") + "个月");
                                timeText.setText(loanItem.optString("save_time", "xxx"));
                            } else {
                                contentScroll.setVisibility(View.GONE);
                                emptyView.setVisibility(View.VISIBLE);
                            }

                            // The two lists are filled whatever the loan branch chose, so they are
                            // updated even when the empty view is showing.
                            JSONArray finanArray = jsonObject.optJSONArray("finanList");
                            if (finanArray == null) {
                                finanArray = new JSONArray();
                            }
                            // Cleared first because every onResume reloads; without this, entries
                            // would pile up on each return to the screen.
                            items1.clear();
                            for (int i = 0; i < finanArray.length(); i++) {
                                JSONObject info = finanArray.optJSONObject(i);
                                // Array elements that are not JSON objects are skipped, so the
                                // list can hold fewer items than finanArray.length().
                                if (info != null) {
                                    String logoUrl = info.optString("logo");
                                    String id = info.optString("id");
                                    String name = info.optString("name");
                                    items1.add(new ProductItem(logoUrl, id, name));
                                }
                            }
                            // The whole section, header included, is hidden when no entries
                            // survive parsing.
                            if (items1.size() == 0) {
                                list1Layout.setVisibility(View.GONE);
                            } else {
                                list1Layout.setVisibility(View.VISIBLE);
                            }
                            // Must run after the list has changed, because the adapter reads
                            // items1 directly.
                            adapter1.notifyDataSetChanged();

                            JSONArray agentArray = jsonObject.optJSONArray("agentList");
                            if (agentArray == null) {
                                agentArray = new JSONArray();
                            }
                            // Same pattern as the first list, applied to agentList, items2 and
                            // list2Layout.
                            items2.clear();
                            for (int i = 0; i < agentArray.length(); i++) {
                                JSONObject info = agentArray.optJSONObject(i);
                                if (info != null) {
                                    String logoUrl = info.optString("logo");
                                    String id = info.optString("id");
                                    String name = info.optString("name");
                                    items2.add(new ProductItem(logoUrl, id, name));
                                }
                            }
                            if (items2.size() == 0) {
                                list2Layout.setVisibility(View.GONE);
                            } else {
                                list2Layout.setVisibility(View.VISIBLE);
                            }
                            adapter2.notifyDataSetChanged();
                        }
                    }
                }));
    }

    /**
     * Any exception from building or starting the intent is caught and handed to Logger.d, so a failed
     * start leaves this screen open.
     */
    private void gotoCompanyDetail(String productId) {
        try {
            Intent intent = new Intent(getContext(), LoanCompanyDetailActivity.class);
            intent.putExtra("KEY_PRODUCT_ID", productId);
            startActivity(intent);
        } catch (Exception e) {
            Logger.d("gotoInfoPage exception:" + e.getMessage());
        }
    }

    /**
     * Same as gotoCompanyDetail but targets LoanManagerDetailActivity; a failure is logged under
     * the same message prefix and the screen stays open.
     */
    private void gotoManagerDetail(String productId) {
        try {
            Intent intent = new Intent(getContext(), LoanManagerDetailActivity.class);
            intent.putExtra("KEY_PRODUCT_ID", productId);
            startActivity(intent);
        } catch (Exception e) {
            Logger.d("gotoInfoPage exception:" + e.getMessage());
        }
    }

    @Override
    public void onClick(View v) {
        // The title-bar back image closes the screen, and the operation button triggers the cancel
        // request; other views are ignored.
        switch (v.getId()) {
            case R.id.act_order_operation:
                giveUpLoan();
                break;
            case R.id.titlebar_left_img:
                finish();
                break;
            default:
        }
    }

    /**
     * Posts an empty body to cancelLoan while showing the shared loading dialog. On a response not
     * handled by ResponseHelper, it shows resultInfo, or "取消成功" when that key is missing, and
     * finishes the activity when the dialog's button is clicked.
     */
    private void giveUpLoan() {
        RequestParams requestParams = new RequestParams();
        RequestBody requestBody = requestParams.toRequestBody();
        addDisposable(MyApplication.getApi()
                .cancelLoan(requestBody)
                .compose(RxSchedulers.io_main(getContext(), loadingDialog))
                .subscribeWith(new ActivitySubscriber(getContext(), loadingDialog) {
                    @Override
                    protected void onHandleSuccess(Object o) {
                        handleSuccess((String) o);
                    }

                    protected void handleSuccess(String response) {
                        Logger.d("放弃借款返回信息,onHandleSuccess：" + response);
                        if (ResponseHelper.handleResponse(OrderActivity.this.getContext(), response)) {
                        } else {
                            JSONObject dataObject = ResponseHelper.getData(response);
                            String info = dataObject.optString("resultInfo", "取消成功");
                            OrderActivity.this.showMessageDialog(info, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    finish();
                                }
                            });
                        }
                    }
                }));

    }

    /**
     * Holds the logo URL, id and name read from one list entry; the id is what item clicks pass
     * on.
     */
    class ProductItem {
        String logoUrl;
        String id;
        String name;

        public ProductItem(String logoUrl, String id, String name) {
            setLogoUrl(logoUrl);
            setId(id);
            setName(name);
        }

        public String getLogoUrl() {
            return logoUrl;
        }

        public void setLogoUrl(String logoUrl) {
            this.logoUrl = logoUrl;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    /**
     * Callback that receives the id of a tapped entry.
     */
    interface OnItemClickListener2 {
        void onItemClick(String productId);
    }

    /**
     * Shows ProductItem entries using item_order_list. The items field is the activity's own list
     * object, so the activity changes the data and calls notifyDataSetChanged.
     */
    public class MyAdapter extends RecyclerView.Adapter<MyAdapter.ItemViewHolder> {
        public List<ProductItem> items = null;
        private OnItemClickListener2 listener;

        public MyAdapter(List<ProductItem> items) {
            this.items = items;
        }

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_order_list, parent, false);
            return new ItemViewHolder(itemView);
        }

        public void setOnItemClickListener(OnItemClickListener2 listener) {
            this.listener = listener;
        }

        @Override
        public void onBindViewHolder(ItemViewHolder viewHolder, final int position) {
            // An empty or null logo URL skips the image loader and shows the default logo;
            // otherwise the default logo is used both while loading and on failure.
            ProductItem item = items.get(position);
            if (!TextUtils.isEmpty(item.getLogoUrl())) {
                ImageLoader.loadImageWithPlaceholder(getContext(), item.getLogoUrl(), viewHolder.logo,
                        R.drawable.ic_logo_default, R.drawable.ic_logo_default);
            } else {
                viewHolder.logo.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_logo_default));
            }
            viewHolder.nameText.setText(item.getName());
            // A fresh click handler is set on each bind. It reads the id at the bound position and
            // does nothing if no listener has been set.
            viewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(items.get(position).getId());
                    }
                }
            });
        }


        @Override
        public int getItemCount() {
            // Tracks the shared list's size, so it reflects whatever the activity last put into
            // it.
            return items.size();
        }

        /**
         * Looks up the name, logo and clickable container once per inflated row, so binds avoid
         * repeated findViewById calls.
         */
        class ItemViewHolder extends RecyclerView.ViewHolder {
            TextView nameText;
            ImageView logo;
            LinearLayout itemLayout;

            ItemViewHolder(View itemView) {
                super(itemView);
                nameText = itemView.findViewById(R.id.item_order_tv2);
                logo = itemView.findViewById(R.id.item_order_logo);
                itemLayout = itemView.findViewById(R.id.order_item);
            }
        }

    }


}
