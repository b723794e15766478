/*
 * Shows a pull-to-refresh list of recommended loan products, lets the user tick single rows or all
 * rows, and posts the ticked product ids together with a requirement-book id taken from the
 * launching intent. initViewsAndData wires the list and starts the first load through
 * recyclerView.refresh(), whose refresh listener calls loadRecommendList; that method rebuilds the
 * adapter's list of SelectableItem objects from the response. The selection flag lives on each
 * SelectableItem and is shared by the row click handler, the select-all row and submitRecommend,
 * which reads the flags back to collect ids. When the id is empty or the text "null", a dialog
 * closes the activity and no list request is sent.
 */
package com.calrolio.ui.requirementbook;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.orhanobut.logger.Logger;
import com.github.jdsjlzx.ItemDecoration.DividerDecoration;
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
import com.calrolio.ui.loan.company.LoanCompanyBean;
import com.calrolio.ui.requirementbook.base.OptionConfig;
import com.calrolio.view.BottomOptionDialog;
import com.calrino.rx.RxSchedulers;

import okhttp3.RequestBody;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 为我推荐页面
 */
public class RecommendActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout titleLayout;
    /**
     * Made visible only when a load leaves the adapter with no items.
     */
    private LinearLayout emptyView;
    private CheckBox selectAllCheckBox;
    private LRecyclerView recyclerView;
    private RecommendAdapter adapter;
    /**
     * The LRecyclerView holds this wrapper, not the inner adapter, so after a reload the change is
     * announced through the wrapper.
     */
    private LRecyclerViewAdapter wrapperAdapter;

    /**
     * Starts as "" so the missing-id checks treat it as absent until initViewsAndData reads the
     * intent.
     */
    public String commonId = "";

    @Override
    public void configureLayout() {
        layoutId = R.layout.activity_recommend;
        hasTitleBar = true;
    }

    @Override
    protected void initViewsAndData() {
        setImmersive(false);
        ((TextView) findView(R.id.titlebar_center_tv)).setText("查看推荐产品");
        findView(R.id.titlebar_left_img).setOnClickListener(this);
        emptyView = (LinearLayout) findView(R.id.list_nodata);
        recyclerView = (LRecyclerView) findView(R.id.recommend_list);

        //configuring some stuff for the recyclerView
        adapter = new RecommendAdapter(getContext());
        wrapperAdapter = new LRecyclerViewAdapter(adapter);
        recyclerView.setAdapter(wrapperAdapter);
        // One dp converted to pixels, so the divider keeps the same visual thickness on screens of
        // any density.
        float dividerHeight = DensityUtils.dp2px(getContext(), 1.0F);
        DividerDecoration divider = new DividerDecoration.Builder(getContext())
                .setHeight(dividerHeight)
                .setPadding(0.0F)
                .setColorResource(R.color.divider_line)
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
        // This listener is the only caller of loadRecommendList, both for the pull gesture and for
        // the refresh() call made once the id check passes.
        recyclerView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadRecommendList();
            }
        });
        // Load-more starts off; each outcome handled in loadRecommendList switches it on together
        // with pull refresh.
        recyclerView.setLoadMoreEnabled(false);

        selectAllCheckBox = (CheckBox) findView(R.id.recommend_selectall_checkbox);
        findView(R.id.recommend_selectall).setOnClickListener(this);
        findView(R.id.recommend_apply_btn).setOnClickListener(this);

        // getStringExtra yields null when the extra is absent, and TextUtils.isEmpty treats null
        // as empty, so a missing extra takes the dialog branch.
        commonId = getCommonId();
        Logger.d("common_id:" + commonId);
        // Both an empty id and the literal text "null" count as missing; the dialog's button
        // finishes the activity.
        if (TextUtils.isEmpty(commonId) || "null".equals(commonId)) {
            showMessageDialog("未获取到借款需求书id!请退出重试!", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            }, false);
        } else {
            recyclerView.refresh();  //load data after refreshing
        }
    }

    //id of the requirement book the selected products are delivered to
    public String getCommonId() {
        return getIntent().getStringExtra(RequirementBookFragment.COMMON_ID_KEY);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.titlebar_left_img:
                finish();
                break;
            // The checkbox is flipped first and its new state is then copied to every item, so one
            // tap sets all rows alike; e.g. box unchecked with one of three rows ticked gives a
            // checked box and all three rows ticked.
            case R.id.recommend_selectall: {
                selectAllCheckBox.setChecked(!selectAllCheckBox.isChecked());
                List<SelectableItem> items = adapter.getItems();
                for (int i = 0; i < items.size(); i++) {
                    items.get(i).setSelected(selectAllCheckBox.isChecked());
                }
                // Rebinding makes each row's checkbox follow its item, since bindItem sets the box
                // from isSelected().
                adapter.notifyDataSetChanged();
                break;
            }
            case R.id.recommend_apply_btn:
                submitRecommend();
                break;
        }
    }

    /**
     * Collects the ids of selected items in list order and delivers them against commonId.
     */
    private void submitRecommend() {
        Logger.d("submit common_id:" + commonId);
        List<String> selectedCompanyIds = new ArrayList<>();
        List<SelectableItem> datas = adapter.getItems();
        for (int i = 0; i < datas.size(); i++) {
            // The try sits inside the loop, so an item that throws is logged and skipped while the
            // remaining items are still checked.
            try {
                if (datas.get(i).isSelected()) {
                    selectedCompanyIds.add(datas.get(i).getLoanCompany().getId());
                }
            } catch (Exception e) {
                Logger.d("为我推荐 投递全部时id遍历失败 Exception:" + e.getMessage());
            }
        }
        // The selection is checked before the id, so with nothing selected the toast appears even
        // when the id is also missing.
        if (selectedCompanyIds.size() == 0) {
            showToast("至少要选择一个产品才能投递!");
        } else if (TextUtils.isEmpty(commonId) || "null".equals(commonId)) {
            showMessageDialog("未获取到借款需求书id!请退出重试!", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
        } else {
            RequestParams rp = new RequestParams();
            // The body carries a fixed type, the requirement-book id as f_id and the whole id list
            // under a single key, id.
            rp.put("type", "2").put("f_id", commonId).put("id", selectedCompanyIds);
            RequestBody body = rp.toRequestBody();
            addDisposable(MyApplication.getApi().deliverRequirementBook(body)
                    .compose(RxSchedulers.io_main(getContext(), loadingDialog))
                    .subscribeWith(new ActivitySubscriber(getContext(), loadingDialog) {

                        @Override
                        protected void onHandleSuccess(Object t) {
                            handleSuccessBody((String) t);
                        }

                        protected void handleSuccessBody(String body) {
                            Logger.d("投递借款需求书页面 onHandleSuccess：" + body);
                            // A false return from handleResponse leads here to a dialog showing
                            // resultInfo whose button closes the activity; a true return ends the
                            // handler with no further action.
                            if (!ResponseHelper.handleResponse(RecommendActivity.this.getContext(), body)) {
                                JSONObject data = ResponseHelper.getData(body);
                                String msg = data.optString("resultInfo");
                                RecommendActivity.this.showMessageDialog(msg, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        finish();
                                    }
                                }, false);
                            }
                        }
                    }));
        }
    }


    private void loadRecommendList() {
        // The list request is sent with no parameters.
        RequestParams rp = new RequestParams();
        RequestBody body = rp.toRequestBody();
        addDisposable(MyApplication.getApi().getRecommendList(body)
                .compose(RxSchedulers.io_main(getContext(), loadingDialog))
                .subscribeWith(new ActivitySubscriber(getContext(), loadingDialog) {

                    @Override
                    protected void onHandleSuccess(Object t) {
                        handleSuccessBody((String) t);
                    }

                    protected void handleSuccessBody(String body) {
                        Logger.d("为我推荐页面 onHandleSuccess：" + body);
                        if (!ResponseHelper.handleResponse(RecommendActivity.this.getContext(), body)) {
                            //first fill the data to the container
                            JSONObject result = ResponseHelper.getData(body);
                            List<SelectableItem> loans = new ArrayList<>();
                            // A missing or non-array "data" is treated as an empty array, so the
                            // list is cleared and the empty view shown.
                            JSONArray data = result.optJSONArray("data");
                            if (data == null) {
                                data = new JSONArray();
                            }
                            for (int i = 0; i < data.length(); i++) {
                                JSONObject loanItem = data.optJSONObject(i);
                                // Entries that are not JSON objects are skipped; missing keys
                                // become "" from optString and 0 from optInt, so absent values
                                // show as empty text.
                                if (loanItem != null) {
                                    LoanCompanyBean company = new LoanCompanyBean();
                                    company.setId(loanItem.optString("id"));
                                    company.setLogoUrl(loanItem.optString("logo"));
                                    company.setName(loanItem.optString("p_name"));
                                    company.setApplyNum(loanItem.optString("num"));
                                    company.setReleaseTime(loanItem.optString("p_lending_time"));
                                    company.setMonthRate(loanItem.optString("p_interest_rate"));
                                    company.setMinAmount(loanItem.optString("p_min_credit"));
                                    company.setMaxAmount(loanItem.optString("p_max_credit"));
                                    company.setType(loanItem.optInt("p_type"));
                                    loans.add(new SelectableItem(company));
                                }
                            }
                            // Clearing before appending replaces the whole list on each refresh;
                            // the new items all start unselected, which is why the select-all box
                            // is unchecked below.
                            adapter.clearItems();
                            recyclerView.setLoadMoreEnabled(true);
                            recyclerView.setPullRefreshEnabled(true);
                            adapter.appendItems(loans);
                            if (adapter.getItems().size() == 0) {
                                emptyView.setVisibility(View.VISIBLE);
                            } else {
                                emptyView.setVisibility(View.GONE);
                            }
                            // Every outcome calls refreshComplete and re-enables pull refresh, so
                            // the list leaves its refreshing state whether the data loaded, the
                            // response was rejected or the request failed.
                            recyclerView.refreshComplete(0);
                            wrapperAdapter.notifyDataSetChanged();
                            selectAllCheckBox.setChecked(false);
                        } else {
                            // On a rejected response the old items stay in place and only the
                            // list's refresh state is reset.
                            recyclerView.setLoadMoreEnabled(true);
                            recyclerView.setPullRefreshEnabled(true);
                            recyclerView.refreshComplete(0);
                            wrapperAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    protected void onHandleError(String s) {
                        super.onHandleError(s);
                        // Same reset as the rejected-response branch; the shown items are kept.
                        recyclerView.setLoadMoreEnabled(true);
                        recyclerView.setPullRefreshEnabled(true);
                        recyclerView.refreshComplete(0);
                        wrapperAdapter.notifyDataSetChanged();
                    }
                }));
    }

    /**
     * Pairs one product with its row's tick state; being an inner class, it is created only from
     * inside the activity.
     */
    class SelectableItem {
        LoanCompanyBean loanCompany;
        boolean selected = false;

        public SelectableItem(LoanCompanyBean company) {
            loanCompany = company;
            selected = false;
        }

        public LoanCompanyBean getLoanCompany() {
            return loanCompany;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }
    }

    /**
     * Binds SelectableItem rows; the row views are refilled from the item on every bind, so a
     * reused view never keeps another item's text or tick.
     */
    private class RecommendAdapter extends ListBaseAdapter<SelectableItem> {

        RecommendAdapter(Context context) {
            super(context);
        }

        @Override
        public int getLayoutId() {
            return R.layout.item_recommend_list;
        }

        @Override
        public void bindItem(SuperViewHolder holder, final int position) {
            // items is the list held by ListBaseAdapter, the same one returned by getItems() to
            // the select-all and submit code.
            final SelectableItem item = items.get(position);
            LoanCompanyBean company = item.getLoanCompany();
            final CheckBox checkBox = (CheckBox) holder.findView(R.id.item_recommend_list_select_checkbox);
            ImageView companyLogo = (ImageView) holder.findView(R.id.item_loan_company_logo_iv);
            String companyLogoUrl = company.getLogoUrl();
            ImageLoader.loadImageWithPlaceholder(RecommendActivity.this.getContext(), companyLogoUrl, companyLogo, R.drawable.ic_default_head, R.drawable.ic_default_head);
            TextView companyName = (TextView) holder.findView(R.id.item_loan_company_name_tv);
            companyName.setText(company.getName());
            TextView monthRate = (TextView) holder.findView(R.id.item_loan_company_rate_tv);
            // The rate string gets a percent sign; the amounts are joined with a dash and the 万
            // unit, e.g. min "1" and max "5" show as "1-5万".
            monthRate.setText(company.getMonthRate() + "%");
            TextView amountRange = (TextView) holder.findView(R.id.item_loan_company_amount_tv);
            amountRange.setText(company.getMinAmount() + "-" + company.getMaxAmount() + "万");
            TextView companyType = (TextView) holder.findView(R.id.item_loan_company_typy_tv);
            // Options are looked up under the same "p_type" key whose value was stored with
            // setType while parsing.
            List<BottomOptionDialog.OptionItem> types = OptionConfig.getOptions("p_type");
            int ct = company.getType();
            // The text is cleared first so a reused view does not keep a previous row's type when
            // nothing matches; e.g. type 3 is compared as "3".
            companyType.setText("");
            for (BottomOptionDialog.OptionItem option : types) {
                // The int type is compared as a string against the option values; if none matches,
                // the type view shows no type.
                if (("" + ct).equals(option.getValue())) {
                    companyType.setText(option.getName());
                    companyType.setTextColor(ContextCompat.getColor(RecommendActivity.this.getContext(), R.color.orange));
                    companyType.setBackground(ContextCompat.getDrawable(RecommendActivity.this.getContext(), R.drawable.shape_border_orange));
                }
            }
            TextView companyContent = (TextView) holder.findView(R.id.item_loan_company_content_tv);
            // Applicant count and release days fill one line, e.g. num "120" and p_lending_time
            // "1" show as "120人申请/1天放款".
            companyContent.setText(company.getApplyNum() + "人申请" + "/" + company.getReleaseTime() + "天放款");
            // A new listener is set on each bind and captures this position's item, so a reused
            // row toggles the item it currently shows.
            holder.findView(R.id.item_recommend_list_select).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap flips the item flag and its checkbox together, then always unchecks
                    // select-all, even when this tap ticks the last unticked row.
                    boolean selected = !item.isSelected();
                    item.setSelected(selected);
                    checkBox.setChecked(selected);
                    Logger.d("before isChecked:" + selectAllCheckBox.isChecked());
                    selectAllCheckBox.setChecked(false);
                    Logger.d("after isChecked:" + selectAllCheckBox.isChecked());
                }
            });
            // Applied last so the checkbox always matches the item's stored flag after rebinding.
            checkBox.setChecked(item.isSelected());
        }
    }
}
