/*
 * Shows a paged, pull-to-refresh list of loan companies from the app API, filtered by a typed
 * credit amount, a chosen product type and the saved city. The first load, pull-to-refresh and
 * every filter change all go through loadFirstPage, which replaces the list and sets currentPage
 * to 1. Load-more goes through loadNextPage, which asks for currentPage + 1 and appends the
 * results. Two tab headers open a drop-down popup that writes creditAmount or selectedType, then
 * calls recyclerView.refresh() so the next request carries the new filters. Tapping a row opens
 * the detail activity with that row's id.
 */
package com.calrolio.ui.loan;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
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
import com.calrolio.util.AppUtils;
import com.calrolio.util.DensityUtils;
import com.calrolio.util.ImageLoader;
import com.calrolio.util.KeyboardUtil;
import com.calrolio.base.BaseFragment;
import com.calrolio.base.lrecyclerview.ListBaseAdapter;
import com.calrolio.base.lrecyclerview.SuperViewHolder;
import com.calrolio.ui.home.SelectCityActivity;
import com.calrolio.ui.loan.company.LoanCompanyBean;
import com.calrolio.ui.requirementbook.base.OptionConfig;
import com.calrolio.view.BottomOptionDialog;
import com.calrino.rx.RxSchedulers;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import widget.popup.CustomPopupWindow;

public class LoanCompanyFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Set only by newInstance and not kept in the arguments Bundle, so an instance the system
     * recreates has it null, and lazyLoad then returns before loading anything.
     */
    private LoanFragment loanFragment;//所属的父Fragment

    /**
     * Becomes true only after initViewsAndData has looked up every view, so lazyLoad never touches
     * a null list or tab view.
     */
    private boolean isPrepared = false;
    private LinearLayout listNoData;
    private LRecyclerView recyclerView;
    private CompanyListAdapter companyAdapter;
    private LRecyclerViewAdapter recycleListAdapter;
    /**
     * Last page loaded: 0 before any load, 1 after a successful first page, then the server's
     * current_page after each successful load-more. loadNextPage requests currentPage + 1.
     */
    private int currentPage = 0;

    /**
     * Product-type codes sent as the "type" parameter. createFilterView pairs them in array order
     * with the seven type buttons, so the first button sends 1 and the sixth sends 12.
     */
    private static final int TYPE_CODE_1 = 1;
    private static final int TYPE_CODE_3 = 3;
    private static final int TYPE_CODE_5 = 5;
    private static final int TYPE_CODE_7 = 7;
    private static final int TYPE_CODE_9 = 9;
    private static final int TYPE_CODE_12 = 12;
    private static final int TYPE_CODE_10 = 10;

    /**
     * Amount typed in the first tab and sent as "credit". It starts null, and a typed "0" is
     * stored as an empty string, which marks no amount filter.
     */
    private String creditAmount;
    /**
     * Decimal string of one TYPE_CODE value, or null or empty when no type is chosen. Tapping the
     * selected button a second time clears it.
     */
    private String selectedType;

    private LinearLayout tab1Layout;
    private TextView tab1Title;
    private ImageView tab1Arrow;
    private LinearLayout tab2Layout;
    private TextView tab2Title;
    private ImageView tab2Arrow;

    /**
     * Popup currently shown. It is replaced on each tab tap and cleared in onInvisible, and the
     * option click handlers dismiss it through this field.
     */
    private CustomPopupWindow filterPopup;

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_loan_company, container, false);
    }

    //获取实例
    public static LoanCompanyFragment newInstance(LoanFragment loanFragment) {
        // The parent is assigned straight to the field, and the Bundle stays empty.
        LoanCompanyFragment fragment = new LoanCompanyFragment();
        fragment.loanFragment = loanFragment;
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (getArguments() != null) {
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Builds the list, its adapters, the spacing and the listeners, then wires the two filter
     * tabs. isPrepared is set last, and then lazyLoad runs, in case the fragment is already
     * visible.
     */
    @Override
    protected void initViewsAndData() {
        listNoData = (LinearLayout) findView(R.id.list_nodata);
        recyclerView = (LRecyclerView) findView(R.id.loan_company_list);
        companyAdapter = new CompanyListAdapter(getContext());
        recycleListAdapter = new LRecyclerViewAdapter(companyAdapter);
        recyclerView.setAdapter(recycleListAdapter);

        // The 15dp height is used both for the divider between rows and for the spacer header
        // above the first row, so the first card gets the same gap as the rest.
        float rvHeadHeight = DensityUtils.dp2px(getContext(), 15.0F);
        DividerDecoration divider = new DividerDecoration.Builder(getContext())
                .setHeight(rvHeadHeight)
                .setPadding(0.0F)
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
        // Pull-to-refresh always restarts from page 1, and load-more continues from currentPage.
        // Both paths re-enable refresh and load-more when they finish.
        recyclerView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadFirstPage();
            }
        });
        recyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadNextPage();
            }
        });
        recyclerView.setLoadMoreEnabled(true);
        recyclerView.setPullRefreshEnabled(true);

        // Blank header view, the same height and colour as the dividers, that acts as top padding
        // inside the scrolling list.
        TextView headView = new TextView(getActivity());
        headView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        headView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.basic_bg_color));
        headView.setHeight((int) rvHeadHeight);
        recycleListAdapter.addHeaderView(headView);

        recycleListAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The size check stops a position past the loaded items, for example just after a
                // refresh cleared the list, from reaching gotoInfoPage.
                if (companyAdapter.getItems().size() > position) {
                    //点击信贷公司，跳转到详情页面
                    gotoInfoPage(position);
                }
            }
        });

        tab1Layout = (LinearLayout) findView(R.id.loan_company_tab1);
        tab1Layout.setOnClickListener(this);
        tab1Title = (TextView) findView(R.id.loan_company_tab1_title);
        tab1Arrow = (ImageView) findView(R.id.loan_company_tab1_arrow);
        tab2Layout = (LinearLayout) findView(R.id.loan_company_tab2);
        tab2Layout.setOnClickListener(this);
        tab2Title = (TextView) findView(R.id.loan_company_tab2_title);
        tab2Arrow = (ImageView) findView(R.id.loan_company_tab2_arrow);

        // Must stay the last step. lazyLoad below depends on every view above being found.
        isPrepared = true;
        lazyLoad();
    }

    @Override
    protected void lazyLoad() {
        Logger.d("LoanCompanyFragment lazyLoad," +
                "isPrepared:" + isPrepared + ",isVisible:" + isVisible);

        if (loanFragment != null) {
            Logger.d("LoanCompanyFragment.isVisiable():" + loanFragment.isUserVisible());
        }

        // Loading needs both a built view (set at the end of initViewsAndData) and visibility. Whichever
        // of the two comes last triggers the load, because initViewsAndData also calls this method.
        if (!isPrepared || !isVisible) {
            return;
        }

        // Even when this fragment counts as visible, a missing parent or a parent that is not
        // user-visible stops the load.
        if (loanFragment == null || !loanFragment.isUserVisible()) {
            return;
        }

        // Tells the parent to select its tab 0. The list refresh then starts the pull-to-refresh
        // path, which leads to loadFirstPage.
        loanFragment.setSelectedTab(0);
        if (recyclerView != null) recyclerView.refresh();
        showLoading(false);
    }

    //加载第一页
    private void loadFirstPage() {
        // Always asks for page "1" with the current filters. On success the adapter contents are
        // replaced, and on failure the existing rows are kept.
        RequestParams params = new RequestParams();
        params.put("page", "1");// 	页码，默认第一页
        params.put("credit", creditAmount);      // 借款额度
        params.put("type", selectedType);   // 产品类型
        params.put("city", SelectCityActivity.getSavedCityId());      // 城市

        addDisposable(MyApplication.getApi().getLoanCompanyList(params.getParams())
                .compose(RxSchedulers.io_main(getActivity()))
                .subscribeWith(new ActivitySubscriber(getActivity()) {

                    @Override
                    protected void onHandleSuccess(Object o) {
                        // The payload arrives as Object and is cast to String. A payload of any
                        // other type would throw ClassCastException here.
                        handleSuccess((String) o);
                    }

                    protected void handleSuccess(String response) {
                        Logger.d("刷新信贷公司信息,onHandleSuccess：" + response);

                        // A true result from handleResponse is treated as a rejected reply. Only
                        // the list's refresh state is reset, through onHandleError, and the old
                        // rows stay.
                        if (ResponseHelper.handleResponse(getActivity(), response)) {
                            onHandleError("");
                            return;
                        }

                        // A missing "data" array becomes an empty one, which leads to an empty
                        // list and the no-data view.
                        JSONObject dataObj = ResponseHelper.getData(response);
                        // Set to 1 no matter what current_page the reply holds, so the next
                        // load-more requests page "2".
                        currentPage = 1;
                        List<LoanCompanyBean> companies = new ArrayList<>();
                        JSONArray datasArr = dataObj.optJSONArray("data");
                        datasArr = datasArr == null ? new JSONArray() : datasArr;
                        for (int i = 0; i < datasArr.length(); i++) {
                            JSONObject object = datasArr.optJSONObject(i);
                            if (object != null) {
                                // Entries without an id are kept here with an empty id, while
                                // loadNextPage skips such entries.
                                String pId = object.optString("id", "");
                                LoanCompanyBean loanCompanyBean = new LoanCompanyBean();
                                loanCompanyBean.setId(pId);
                                // optInt gives 0 when p_type is missing or not numeric. bindItem
                                // compares that value with the p_type option values.
                                loanCompanyBean.setType(object.optInt("p_type"));
                                loanCompanyBean.setLogoUrl(object.optString("logo"));
                                loanCompanyBean.setName(object.optString("p_name"));
                                loanCompanyBean.setApplyNum(object.optString("num"));
                                loanCompanyBean.setReleaseTime(object.optString("p_lending_time"));
                                loanCompanyBean.setMinAmount(object.optString("p_min_credit"));
                                loanCompanyBean.setMaxAmount(object.optString("p_max_credit"));
                                loanCompanyBean.setMonthRate(object.optString("p_interest_rate"));
                                companies.add(loanCompanyBean);
                            }
                        }
                        // clearItems followed by appendItems swaps the whole data set in one pass,
                        // so rows from older filters never mix with the new page.
                        companyAdapter.clearItems();
                        recyclerView.setLoadMoreEnabled(true);
                        recyclerView.setPullRefreshEnabled(true);
                        companyAdapter.appendItems(companies);

                        // The no-data view appears only when the new first page has no usable
                        // entries.
                        if (companyAdapter.getItems().size() == 0) {
                            listNoData.setVisibility(View.VISIBLE);
                        } else {
                            listNoData.setVisibility(View.GONE);
                        }
                        // Ends the list's refresh state, then redraws the wrapping adapter, which
                        // also draws the header spacer.
                        recyclerView.refreshComplete(0);
                        recycleListAdapter.notifyDataSetChanged();
                    }

                    @Override
                    protected void onHandleError(String message) {
                        recyclerView.setLoadMoreEnabled(true);
                        recyclerView.setPullRefreshEnabled(true);
                        recyclerView.refreshComplete(0);
                        recycleListAdapter.notifyDataSetChanged();
                    }
                }));
    }

    private void loadNextPage() {
        // Requests the page after currentPage. After a first-page load currentPage is 1, so this
        // sends "2".
        RequestParams params = new RequestParams();
        params.put("page", "" + (currentPage + 1));// 	页码
        params.put("credit", creditAmount);      // 借款额度
        params.put("type", selectedType);   // 产品类型
        params.put("city", SelectCityActivity.getSavedCityId());      // 城市

        addDisposable(MyApplication.getApi().getLoanCompanyList(params.getParams())
                .compose(RxSchedulers.io_main(getActivity()))
                .subscribeWith(new ActivitySubscriber(getActivity()) {
                    @Override
                    protected void onHandleSuccess(Object o) {
                        handleSuccess((String) o);
                    }

                    protected void handleSuccess(String response) {
                        Logger.d("加载信贷公司信息,onHandleSuccess：" + response);

                        // A rejected reply leaves currentPage unchanged, so the next load-more
                        // asks for the same page number again.
                        if (ResponseHelper.handleResponse(getActivity(), response)) {
                            recyclerView.setLoadMoreEnabled(true);
                            recyclerView.setPullRefreshEnabled(true);
                            recyclerView.refreshComplete(0);
                            recycleListAdapter.notifyDataSetChanged();
                            return;
                        }

                        JSONObject dataObj = ResponseHelper.getData(response);
                        // Page number as reported by the server. optInt gives 0 when it is
                        // missing.
                        int currentPageTemp = dataObj.optInt("current_page");
                        // When the server reports the page already loaded, the end is treated as
                        // reached: no rows are added and the footer switches to its no-more state.
                        // Example: currentPage 3, request "4", reply current_page 3 → no more.
                        if (currentPageTemp == currentPage) {
                            recyclerView.setNoMore(true);
                            recyclerView.refreshComplete(0);
                            recycleListAdapter.notifyDataSetChanged();
                            return;
                        }
                        // The server's number is adopted even when it differs from the one
                        // requested, and the next request builds on it.
                        currentPage = currentPageTemp;
                        List<LoanCompanyBean> companies = new ArrayList<>();
                        JSONArray datasArr = dataObj.optJSONArray("data");
                        datasArr = datasArr == null ? new JSONArray() : datasArr;
                        for (int i = 0; i < datasArr.length(); i++) {
                            JSONObject object = datasArr.optJSONObject(i);
                            if (object != null) {
                                String productId = object.optString("id", "");
                                // Rows with an empty id are dropped, so every appended row carries
                                // an id that gotoInfoPage can pass on.
                                if (TextUtils.isEmpty(productId)) continue;
                                LoanCompanyBean loanCompanyBean = new LoanCompanyBean();
                                loanCompanyBean.setId(productId);
                                loanCompanyBean.setType(object.optInt("p_type"));
                                loanCompanyBean.setLogoUrl(object.optString("logo"));
                                loanCompanyBean.setName(object.optString("p_name"));
                                loanCompanyBean.setApplyNum(object.optString("num"));
                                loanCompanyBean.setReleaseTime(object.optString("p_lending_time"));
                                loanCompanyBean.setMinAmount(object.optString("p_min_credit"));
                                loanCompanyBean.setMaxAmount(object.optString("p_max_credit"));
                                loanCompanyBean.setMonthRate(object.optString("p_interest_rate"));
                                companies.add(loanCompanyBean);
                            }
                        }
                        // New rows go after the existing ones. No check is made for rows that
                        // already appear on an earlier page.
                        companyAdapter.appendItems(companies);

                        // Because this path only appends, the list can be empty here only if the
                        // first page was empty as well.
                        if (companyAdapter.getItems().size() == 0) {
                            listNoData.setVisibility(View.VISIBLE);
                        } else {
                            listNoData.setVisibility(View.GONE);
                        }
                        recyclerView.setLoadMoreEnabled(true);
                        recyclerView.setPullRefreshEnabled(true);
                        recyclerView.refreshComplete(0);
                        recycleListAdapter.notifyDataSetChanged();
                    }

                    @Override
                    protected void onHandleError(String message) {
                        // super.onHandleError runs first, and then the list's refresh and
                        // load-more states are reset.
                        super.onHandleError(message);
                        recyclerView.setLoadMoreEnabled(true);
                        recyclerView.setPullRefreshEnabled(true);
                        recyclerView.refreshComplete(0);
                        recycleListAdapter.notifyDataSetChanged();
                    }
                }));
    }

    /**
     * Binds each LoanCompanyBean in the inherited items list to one item_loan_company_list row. It
     * reads getActivity() from the enclosing fragment for images and colours.
     */
    private class CompanyListAdapter extends ListBaseAdapter<LoanCompanyBean> {
        CompanyListAdapter(Context context) {
            super(context);
        }

        @Override
        public int getLayoutId() {
            return R.layout.item_loan_company_list;
        }

        @Override
        public void bindItem(SuperViewHolder holder, final int position) {
            LoanCompanyBean companyBean = items.get(position);

            ImageView logoIv = (ImageView) holder.findView(R.id.item_loan_company_logo_iv);
            String logoUrl = companyBean.getLogoUrl();
            // The same default drawable is used as placeholder and as fallback, so an empty or
            // failed logo URL still shows an image.
            ImageLoader.loadImageWithPlaceholder(getActivity(), logoUrl, logoIv,
                    R.drawable.ic_default_head, R.drawable.ic_default_head);

            TextView companyNameTv = (TextView) holder.findView(R.id.item_loan_company_name_tv);
            companyNameTv.setText(companyBean.getName());

            TextView companyMaxApplyRateTv = (TextView) holder.findView(R.id.item_loan_company_rate_tv);
            // Rate shown as given, with "%" appended: "1.2" becomes "1.2%".
            companyMaxApplyRateTv.setText(companyBean.getMonthRate() + "%");

            TextView applyAmountRangeTv = (TextView) holder.findView(R.id.item_loan_company_amount_tv);
            // Amount range shown as min-max followed by the 万 unit: "1" and "50" become "1-50万".
            applyAmountRangeTv.setText(companyBean.getMinAmount() + "-" + companyBean.getMaxAmount() + "万");

            TextView productTypeTv = (TextView) holder.findView(R.id.item_loan_company_typy_tv);

            // The label is cleared before matching because row views are recycled. A row whose
            // type matches no option must not keep the text of an earlier row.
            List<BottomOptionDialog.OptionItem> productTypes = OptionConfig.getOptions("p_type");
            int type = companyBean.getType();
            productTypeTv.setText("");

            // The int type is compared as a decimal string with each option value. If several
            // options match, the last match sets the text.
            for (BottomOptionDialog.OptionItem item : productTypes) {
                if (("" + type).equals(item.getValue())) {
                    productTypeTv.setText(item.getName());
                    productTypeTv.setTextColor(ContextCompat.getColor(getActivity(), R.color.blue_dark));
                    productTypeTv.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.shape_border_blue_dark));
                }
            }

            TextView productIntroTv = (TextView) holder.findView(R.id.item_loan_company_content_tv);
            // Builds text such as "120人申请/3天放款" from applyNum "120" and releaseTime "3".
            productIntroTv.setText(companyBean.getApplyNum() + "人申请/" + companyBean.getReleaseTime() + "天放款");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // FilterPopupHelper is used only through static calls, so its release is tied to this
        // fragment's destruction.
        FilterPopupHelper.release();
    }

    /**
     * When the fragment is hidden, any running refresh or load-more state ends and an open filter
     * popup closes. Clearing the field keeps the option handlers from dismissing a stale popup.
     */
    @Override
    protected void onInvisible() {
        super.onInvisible();
        if (recyclerView != null) {
            recyclerView.refreshComplete(0);
            recyclerView.refreshDrawableState();
        }
        if (recycleListAdapter != null) {
            recycleListAdapter.notifyDataSetChanged();
        }
        if (filterPopup != null) {
            filterPopup.dismiss();
            filterPopup = null;
        }
    }

    /**
     * Same list reset as onInvisible, but an open filter popup is left as it is.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (recyclerView != null) {
            recyclerView.refreshComplete(0);
            recyclerView.refreshDrawableState();
        }
        if (recycleListAdapter != null) {
            recycleListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View view) {
        // Tab 1 opens the amount filter (index 0), and tab 2 opens the product-type filter (index
        // 1).
        switch (view.getId()) {
            case R.id.loan_company_tab1:
                showFilterPopup(tab1Layout, 0);
                break;
            case R.id.loan_company_tab2:
                showFilterPopup(tab2Layout, 1);
                break;
        }
    }

    private void showFilterPopup(View anchorView, final int tabIndex) {
        // The content view is built before the popup exists. The option handlers read filterPopup
        // only when clicked, and by then it holds this popup.
        filterPopup = FilterPopupHelper.showPopup(getActivity(), createFilterView(tabIndex), new FilterPopupHelper.FilterPopupListener() {
            @Override
            public void onDismissed() {
                // Both tabs are reset because the listener does not track which tab was
                // highlighted.
                tab1Title.setTextColor(ContextCompat.getColor(getActivity(), R.color.theme_black));
                tab2Title.setTextColor(ContextCompat.getColor(getActivity(), R.color.theme_black));
                tab1Arrow.setImageResource(R.drawable.ic_loan_arrow_down);
                tab2Arrow.setImageResource(R.drawable.ic_loan_arrow_down);

                // The keyboard is hidden on every dismiss, since the amount tab opens it when
                // prepared.
                AppUtils.hideKeyboard(getActivity());
            }

            @Override
            public void onPrepare() {
                switch (tabIndex) {
                    case 0:
                        tab1Title.setTextColor(ContextCompat.getColor(getActivity(), R.color.blue_dark));
                        tab1Arrow.setImageResource(R.drawable.ic_loan_arrow_up);

                        // Only the amount tab toggles the keyboard. Its EditText requested focus
                        // in createFilterView.
                        AppUtils.toggleKeyboard(getActivity());
                        break;
                    case 1:
                        tab2Title.setTextColor(ContextCompat.getColor(getActivity(), R.color.blue_dark));
                        tab2Arrow.setImageResource(R.drawable.ic_loan_arrow_up);
                        break;
                }
            }
        });
        // The anchor is set on the returned popup before showDropDown, and the drop-down is shown
        // at zero offset below it.
        filterPopup.setAnchorView(anchorView);
        FilterPopupHelper.showDropDown(anchorView, 0, 0);
    }

    private View createFilterView(int tabIndex) {
        // Stays null for any tabIndex other than 0 or 1. A throwaway LinearLayout is passed as
        // parent, with attach false, so the root's layout params are resolved without adding it to
        // a view.
        View contentView = null;
        ArrayList<View> views = new ArrayList<>();
        ArrayList<View> couldClickViews = new ArrayList<>();
        switch (tabIndex) {
            case 0:
                contentView = LayoutInflater.from(getActivity())
                        .inflate(R.layout.layout_popupwindow_loan_company_tab1, new LinearLayout(getActivity()), false);
                TextView confirmButton = (TextView) contentView.findViewById(R.id.condition_amount7_tv);
                EditText itemAmountInput = (EditText) contentView.findViewById(R.id.condition_amount7_edt);
                // Focus is requested before bindEditFilter. resetFilterStyle clears it again when
                // an amount is already set.
                itemAmountInput.requestFocus();
                bindEditFilter(itemAmountInput, confirmButton);
                break;
            case 1:
                contentView = LayoutInflater.from(getActivity())
                        .inflate(R.layout.layout_popupwindow_loan_company_tab2, new LinearLayout(getActivity()), false);
                TextView itemBtnOne = (TextView) contentView.findViewById(R.id.condition_type1_tv);
                TextView itemBtnTwo = (TextView) contentView.findViewById(R.id.condition_type2_tv);
                TextView itemBtnThree = (TextView) contentView.findViewById(R.id.condition_type3_tv);
                TextView itemBtnFour = (TextView) contentView.findViewById(R.id.condition_type4_tv);
                TextView itemBtnFive = (TextView) contentView.findViewById(R.id.condition_type5_tv);
                TextView itemBtnSix = (TextView) contentView.findViewById(R.id.condition_type6_tv);
                TextView itemBtnSeven = (TextView) contentView.findViewById(R.id.condition_type7_tv);
                // The same seven buttons fill both lists in the same order. Styling, click index
                // and codes[i] therefore all refer to the same button.
                views.add(itemBtnOne);
                views.add(itemBtnTwo);
                views.add(itemBtnThree);
                views.add(itemBtnFour);
                views.add(itemBtnFive);
                views.add(itemBtnSix);
                views.add(itemBtnSeven);
                couldClickViews.add(itemBtnOne);
                couldClickViews.add(itemBtnTwo);
                couldClickViews.add(itemBtnThree);
                couldClickViews.add(itemBtnFour);
                couldClickViews.add(itemBtnFive);
                couldClickViews.add(itemBtnSix);
                couldClickViews.add(itemBtnSeven);
                bindFilterOptions(views, couldClickViews, new int[]{
                        TYPE_CODE_1, TYPE_CODE_3, TYPE_CODE_5, TYPE_CODE_7, TYPE_CODE_9, TYPE_CODE_12, TYPE_CODE_10});
                break;
        }

        return contentView;
    }

    private void bindFilterOptions(final ArrayList<View> views, ArrayList<View> couldClickViews, final int[] codes) {
        // Styles first from the current selectedType, so an existing choice shows as pressed when
        // the popup opens. Example click: selectedType "5", tap the button for code 5 → ""; tap
        // the button for code 7 → "7".
        applyFilterStyles(views, codes);
        for (int i = 0; i < couldClickViews.size(); i++) {
            final int index = i;
            couldClickViews.get(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (("" + codes[index]).equals(selectedType)) {
                        selectedType = "";
                    } else {
                        selectedType = "" + codes[index];
                    }

                    // Restyles before dismissing, then the refresh reloads from page 1 with the
                    // new type.
                    applyFilterStyles(views, codes);

                    if (filterPopup != null) filterPopup.dismiss();
                    if (recyclerView != null) recyclerView.refresh();
                }
            });
        }
    }

    private void bindEditFilter(final View inputView, final View confirmView) {
        // Shows an amount saved earlier. A confirm reads the trimmed text, so " 20 " becomes "20",
        // and a lone "0" becomes empty, meaning no amount filter.
        resetFilterStyle(inputView);
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (inputView instanceof EditText) {
                    creditAmount = ((EditText) inputView).getText().toString().trim();
                    if ("0".equals(creditAmount)) creditAmount = "";
                    KeyboardUtil.resetSoftInput(getActivity(), inputView);
                }
                // Runs after creditAmount has changed, so the input shows the new state, whether
                // that is filled and blue or unpressed with the hint colour.
                resetFilterStyle(inputView);
                if (filterPopup != null) filterPopup.dismiss();
                if (recyclerView != null) recyclerView.refresh();
            }
        });
    }

    /**
     * views.get(i) is paired with codes[i], so codes must be at least as long as views or the
     * index throws. The matching view gets the pressed background and blue text, and all others
     * get the unpressed style.
     */
    private void applyFilterStyles(ArrayList<View> views, final int[] codes) {
        for (int i = 0; i < views.size(); i++) {
            View eachItem = views.get(i);
            if (("" + codes[i]).equals(selectedType)) {
                eachItem.setBackgroundResource(R.drawable.shape_filter_pressed);
                // EditText is checked before TextView because EditText extends TextView. In the
                // other order, the branch that writes creditAmount into the field would never run.
                if (eachItem instanceof EditText) {
                    ((EditText) eachItem).setText(creditAmount);
                    ((EditText) eachItem).setTextColor(ContextCompat.getColor(getActivity(), R.color.blue_dark));
                    eachItem.clearFocus();
                } else if (eachItem instanceof TextView) {
                    ((TextView) eachItem).setTextColor(ContextCompat.getColor(getActivity(), R.color.blue_dark));
                }
            } else {
                eachItem.setBackgroundResource(R.drawable.shape_filter_unpressed);
                if (eachItem instanceof EditText) {
                    ((EditText) eachItem).setTextColor(ContextCompat.getColor(getActivity(), R.color.black_font_hint_color));
                } else if (eachItem instanceof TextView) {
                    ((TextView) eachItem).setTextColor(ContextCompat.getColor(getActivity(), R.color.black_font_hint_color));
                }
            }
        }
    }

    private void resetFilterStyle(View eachItem) {
        // An EditText with a non-empty amount shows that amount in blue. Everything else,
        // including an empty input, gets the unpressed background and the hint colour.
        if (eachItem instanceof EditText && !TextUtils.isEmpty(creditAmount)) {
            ((EditText) eachItem).setText(creditAmount);
            ((EditText) eachItem).setTextColor(ContextCompat.getColor(getActivity(), R.color.blue_dark));
            eachItem.clearFocus();
        } else {
            eachItem.setBackgroundResource(R.drawable.shape_filter_unpressed);
            if (eachItem instanceof EditText) {
                ((EditText) eachItem).setTextColor(ContextCompat.getColor(getActivity(), R.color.black_font_hint_color));
            } else if (eachItem instanceof TextView) {
                ((TextView) eachItem).setTextColor(ContextCompat.getColor(getActivity(), R.color.black_font_hint_color));
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Passes the row's id under "KEY_PRODUCT_ID". Any exception, such as an index that is out of
     * range after the list was cleared, is logged and no screen opens.
     */
    private void gotoInfoPage(int position) {
        try {
            LoanCompanyBean companyBean = companyAdapter.getItems().get(position);
            Intent intent = new Intent(getActivity(), LoanCompanyDetailActivity.class);
            intent.putExtra("KEY_PRODUCT_ID", companyBean.getId());
            startActivityForResult(intent, 1200);
        } catch (Exception ex) {
            Logger.d("gotoInfoPage exception:" + ex.getMessage());
        }
    }
}
