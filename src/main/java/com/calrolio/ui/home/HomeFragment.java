/*
 * Renders a home screen with an auto-turning banner, the last chosen city, an applicant count and
 * a recommended-product list, all filled from one home-data request keyed by city.
 * initViewsAndData wires the views, then initData shows any banner JSON cached in
 * SharedPreferences and sets the prepared flag that lazyLoad waits for. lazyLoad, pull-to-refresh
 * and every returning activity result lead to loadHomeData. Its success handler caches the
 * banners, stores the requirement book status, rebuilds the shared products list and refreshes the
 * adapter. Clicks on the top area and tabs either open activities, switch MainActivity tabs or
 * redirect to login.
 */
package com.calrolio.ui.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.orhanobut.logger.Logger;
import com.calrolio.MyApplication;
import com.calrolio.R;
import com.calrolio.base.BaseFragment;
import com.calrolio.net.ActivitySubscriber;
import com.calrolio.net.RequestParams;
import com.calrolio.net.ResponseHelper;
import com.calrolio.ui.MainActivity;
import com.calrolio.ui.home.model.BannerBean;
import com.calrolio.ui.home.model.BannerViewHolder;
import com.calrolio.ui.loan.LoanCompanyDetailActivity;
import com.calrolio.ui.user.LoginActivity;
import com.calrolio.ui.user.UserSession;
import com.calrolio.util.ImageLoader;
import com.calrolio.view.FixedHeightListView;
import com.calrino.rx.RxSchedulers;
import com.calrino.util.SharedPreferencesUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Home page fragment showing banners, recommendations, and loan product listings.
 */
public class HomeFragment extends BaseFragment implements View.OnClickListener {

    /**
     * The activity is kept in a plain field rather than fragment arguments, so it is only set for
     * instances made here; onClick checks it for null before every tab switch.
     */
    public static HomeFragment newInstance(MainActivity mainActivity) {
        HomeFragment instance = new HomeFragment();
        instance.mainActivity = mainActivity;
        return instance;
    }

    /**
     * Public key constant; nothing in this class reads or writes it.
     */
    public static final String SHOW_AD_KEY = "home_show_ad";

    private ScrollView scrollView;
    private SwipeRefreshLayout swipeRefresh;
    private ConvenientBanner<BannerBean> banner;
    private TextView positionText;
    private TextView totalNumText;
    private TextView noProductText;
    private ListView recommendList;

    /**
     * Auto-turn interval passed to ConvenientBanner.startTurning, both in lazyLoad and each time
     * setBanners resets the pages.
     */
    private static final long BANNER_INTERVAL = 4000l;
    /**
     * SharedPreferences key holding the last banner JSON array as a string, written on every
     * successful load and read once in initData.
     */
    private static final String BANNER_TMP_KEY = "HOME_BANNER_TMP_KEY";
    /**
     * Set at the end of initData; lazyLoad and onInvisible do nothing until views and the banner
     * creator exist.
     */
    private boolean prepared = false;
    private List<BannerBean> banners = new ArrayList<>();
    /**
     * Built in initData and reused by setBanners, so setBanners must not reach the banner widget
     * before initData has run.
     */
    private com.bigkoo.convenientbanner.holder.CBViewHolderCreator<BannerViewHolder> bannerCreator;

    private RecommendAdapter recommendAdapter;
    /**
     * Backing list owned by the fragment and read directly by RecommendAdapter; it is cleared and
     * refilled in place, so the adapter never needs a new reference.
     */
    private List<ProductInfo> products = new ArrayList<>();

    private MainActivity mainActivity;
    private String city;
    /**
     * -1 means not yet loaded in this session; onClick then falls back to the stored preference,
     * whose default is 0.
     */
    private int requirementBookStatus = -1; // Requirement book status: -1 unknown, 0 not published

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    @Override
    protected void initViewsAndData() {
        // Initialize views
        initViews();
        // Views must exist before initData, because the cached banners are pushed straight into
        // the banner widget.
        initData();
    }

    protected void initViews() {
        Logger.d("HomeFragment init1");
        swipeRefresh = (SwipeRefreshLayout) findView(R.id.fragment_home_swipe);
        // Offsets the refresh spinner's start and end positions so it appears below the top region
        // instead of at the edge.
        swipeRefresh.setProgressViewOffset(false, 100, 250);
        swipeRefresh.setColorSchemeResources(R.color.colorAccent, R.color.colorPrimary, R.color.colorPrimaryDark);//设置下拉刷新的按钮的颜色
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh reuses the same request as the first load, with the city already held in
                // the field.
                loadHomeData();
            }
        });
        scrollView = (ScrollView) findView(R.id.fragment_home_scrollview);
        if (scrollView != null) {
            scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
                @Override
                public void onScrollChanged() {
                    // Pull-to-refresh is enabled only while the scroll view is at the very top;
                    // otherwise a downward drag inside scrolled content would start a refresh
                    // instead of scrolling back up.
                    boolean scrollTop = scrollView.getScrollY() == 0;
                    swipeRefresh.setEnabled(scrollTop);
                }
            });
        }

        banner = (ConvenientBanner) findView(R.id.home_banner);
        // Top region: city name and location.
        findView(R.id.home_position).setOnClickListener(HomeFragment.this);
        positionText = (TextView) findView(R.id.home_position_tv);
        findView(R.id.home_recommend_more_tv).setOnClickListener(HomeFragment.this);
        // Tab actions.
        findView(R.id.home_tab_loan).setOnClickListener(HomeFragment.this);
        findView(R.id.home_tab_card).setOnClickListener(HomeFragment.this);
        findView(R.id.home_tab_ad).setOnClickListener(HomeFragment.this);
        // Recommendation section.
        totalNumText = (TextView) findView(R.id.home_total_num_tv);
        noProductText = (TextView) findView(R.id.home_recommend_no_product_tv);
        recommendList = (ListView) findView(R.id.home_recommend_list);
        // Keeps the embedded list from taking focus in touch mode.
        recommendList.setFocusableInTouchMode(false);
        recommendAdapter = new RecommendAdapter(getActivity());
        recommendAdapter.setListener(new OnProductClickListener() {
            @Override
            public void onProductClick(ProductInfo p) {
                // Rows report the tapped ProductInfo and only its id travels on to the detail
                // screen.
                gotoProductDetail(p.getProductId());
            }
        });
        recommendList.setAdapter(recommendAdapter);
    }

    private void gotoProductDetail(String productId) {
        try {
            Intent intent = new Intent(getActivity(), LoanCompanyDetailActivity.class);
            intent.putExtra("KEY_PRODUCT_ID", productId);
            // Request code 1200 is not checked on return; onActivityResult reloads for any result.
            startActivityForResult(intent, 1200);
        } catch (Exception ex) {
            Logger.d("gotoInfoPage exception:" + ex.getMessage());
        }
    }

    /**
     * 初始化banner并显示缓存的banner数据
     */
    protected void initData() {
        Logger.d("HomeFragment init2");
        // Guard kept in line with setBanners, which makes the same check.
        if (banners == null) {
            banners = new ArrayList<>();
        }
        // createHolder() yields a new BannerViewHolder on each call.
        bannerCreator = new com.bigkoo.convenientbanner.holder.CBViewHolderCreator() {
            @Override
            public BannerViewHolder createHolder() {
                return new BannerViewHolder();
            }
        };
        // Load the cached banner data for the first screen.
        String cacheBanner = SharedPreferencesUtils.getString(getActivity(), BANNER_TMP_KEY, "");
        Logger.d("缓存的首页banner:" + cacheBanner);
        // An empty cache (first launch or never loaded) skips parsing; a malformed string is only
        // logged, leaving the banner empty until the network load finishes.
        if(!TextUtils.isEmpty(cacheBanner)){
            try {
                setBanners(new JSONArray(cacheBanner));
            }catch (Exception ex){
                ex.printStackTrace();
                Logger.d("缓存的首页banner无法转成JSONArray，Exception：" + ex.getMessage());
            }
        }
        prepared = true;
        // Called here as well as by the base class, so the first load can start as soon as views
        // are ready if the fragment is already visible.
        lazyLoad();
    }

    @Override
    protected void onInvisible() {
        super.onInvisible();
        // Stops banner turning and hides any running refresh spinner when the page leaves view;
        // both restart through lazyLoad.
        if (prepared && isVisible) {
            if (banner != null) {
                banner.stopTurning();
            }
            if (swipeRefresh != null) {
                swipeRefresh.setRefreshing(false);
            }
        }
    }

    @Override
    protected void lazyLoad() {
        Logger.d("HomeFragment lazyLoad,isPrepared:" + prepared + ",isVisible:" + isVisible);
        // Both flags are required: prepared guards against missing views and an unset banner
        // creator, while visibility keeps hidden tabs from loading.
        if (prepared && isVisible) {
            banner.startTurning(BANNER_INTERVAL);
            setLoaded(true);
            //获取上次选择的城市
            updateCity();
            //加载首页数据
            loadHomeData();
        }
    }

    //获取上次选择的城市
    private void updateCity() {
        // Reads the city name for display and the city id for requests; both come from what
        // SelectCityActivity saved.
        String name = SelectCityActivity.getSavedCityName();
        this.city = SelectCityActivity.getSavedCityId();
        positionText.setText(name);
    }

    /**
     * 加载首页接口获取的数据：banner、推荐列表、申请人数
     */
    private void loadHomeData() {
        RequestParams params = new RequestParams();
        // On the very first call this is the value updateCity just set; if nothing was saved, it
        // is whatever getSavedCityId returns.
        params.put("city", city);
        addDisposable(MyApplication.getApi().getHomeData(params.getParams())
                .compose(RxSchedulers.io_main(getActivity()))
                .subscribeWith(new ActivitySubscriber(getActivity()) {
                    @Override
                    protected void onHandleSuccess(Object o) {
                        handleHomeData((String) o);
                    }

                    @Override
                    protected void onHandleError(String o) {
                        super.onHandleError(o);
                        // The spinner is cleared on both error and success, so a failed refresh
                        // never leaves it running.
                        swipeRefresh.setRefreshing(false);
                    }

                    protected void handleHomeData(String o) {
                        Logger.d("首页返回数据 onHandleSuccess：" + o);
                        swipeRefresh.setRefreshing(false);
                        // Data is parsed only when handleResponse returns false; otherwise nothing
                        // below runs and the previous banners and list stay on screen.
                        if(!ResponseHelper.handleResponse(getActivity(), o)){
                            JSONObject homeData = ResponseHelper.getData(o);
                            // banner
                            JSONArray bannerList = homeData.optJSONArray("banner");
                            // A missing banner array becomes an empty one, so the cache is
                            // overwritten with [] and the banner is cleared rather than keeping
                            // old pages.
                            if (bannerList == null) {
                                bannerList = new JSONArray();
                            }
                            // Persist banner data for quick display on the next launch.
                            SharedPreferencesUtils.setString(getActivity(), BANNER_TMP_KEY, bannerList.toString());
                            setBanners(bannerList);
                            // Requirement book status - whether the requirement has been published.
                            requirementBookStatus = homeData.optInt("requirementBookStatus", 1);
                            SharedPreferencesUtils.setInt(getActivity(), "requirement_book_status", requirementBookStatus);
                            // Total number of applicants.
                            totalNumText.setText(homeData.optString("num") + "人");
                            // Recommendation list.
                            JSONObject productData = homeData.optJSONObject("data");
                            if(productData == null){
                                productData = new JSONObject();
                            }
                            JSONArray productList = productData.optJSONArray("data");
                            if (productList == null) {
                                productList = new JSONArray();
                            }
                            // Cleared before refilling, so products from a previous city or
                            // refresh never mix with the new ones.
                            products.clear();
                            for (int i = 0; i < productList.length(); i++) {
                                JSONObject item = productList.optJSONObject(i);
                                // Non-object entries are skipped, so the list can be shorter than
                                // the JSON array, e.g. three entries with one null give two rows.
                                if (item == null) {
                                    continue;
                                }
                                ProductInfo productInfo = new ProductInfo();
                                productInfo.setProductId(item.optString("id"));
                                productInfo.setName(item.optString("p_name"));
                                productInfo.setLogo(item.optString("logo"));
                                productInfo.setMaxCredit(item.optString("p_max_credit"));
                                productInfo.setMinCredit(item.optString("p_min_credit"));
                                productInfo.setNum(item.optString("num"));
                                productInfo.setLendingTime(item.optString("p_lending_time"));
                                // Only the rate has a fallback text; every other missing field
                                // becomes an empty string.
                                productInfo.setRate(item.optString("p_interest_rate", "获取中"));
                                products.add(productInfo);
                            }
                            // Toggles between the empty-state text and the list so only one of
                            // them is shown.
                            if (products == null || products.size() == 0) {
                                noProductText.setVisibility(View.VISIBLE);
                                recommendList.setVisibility(View.GONE);
                            } else {
                                noProductText.setVisibility(View.GONE);
                                recommendList.setVisibility(View.VISIBLE);
                            }
                            // Must run before the height update below so the adapter already
                            // reports the new row count.
                            recommendAdapter.notifyDataSetChanged();

                            // Update the height of the list
                            FixedHeightListView.setHegiht(recommendList);
                        }
                    }
                }));
    }

    @Override
    public void onDestroy() {
        // Only delegates to the base class; no extra cleanup happens here.
        super.onDestroy();
    }

    /**
     * Plain holder for one recommended product, filled field by field from a JSON item and read by
     * RecommendAdapter.getView.
     */
    private class ProductInfo {

        String productId;
        String name;
        String logo;
        String num;
        String lendingTime;
        String minCredit;
        String maxCredit;
        String rate;

        public String getLogo() {
            return logo;
        }

        public void setLogo(String logo) {
            // Empty values and the literal string "null" are ignored, leaving logo null so the
            // image loader uses the placeholder; any other value is appended to a fixed base
            // address.
            if (!TextUtils.isEmpty(logo) && !"null".equals(logo)) {
                this.logo = "http://www.lender.example/" + logo;
            }
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getNum() {
            return num;
        }

        public void setNum(String num) {
            this.num = num;
        }

        public String getLendingTime() {
            return lendingTime;
        }

        public void setLendingTime(String lendingTime) {
            this.lendingTime = lendingTime;
        }

        public String getMinCredit() {
            return minCredit;
        }

        public void setMinCredit(String minCredit) {
            this.minCredit = minCredit;
        }

        public String getMaxCredit() {
            return maxCredit;
        }

        public void setMaxCredit(String maxCredit) {
            this.maxCredit = maxCredit;
        }

        public String getRate() {
            return rate;
        }

        public void setRate(String rate) {
            this.rate = rate;
        }

        public String getProductId() {
            return productId;
        }

        public void setProductId(String productId) {
            this.productId = productId;
        }
    }

    /**
     * Adapter over the fragment's products list; rows are recycled through a ViewHolder stored in
     * each view's tag.
     */
    private class RecommendAdapter extends BaseAdapter {

        private LayoutInflater inflater = null;

        private OnProductClickListener listener;

        void setListener(OnProductClickListener listener) {
            this.listener = listener;
        }

        RecommendAdapter(Context ctx) {
            inflater = LayoutInflater.from(ctx);
        }

        @Override
        public int getCount() {
            return products.size();
        }

        @Override
        public Object getItem(int position) {
            return products.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions double as ids; ids are not stable across reloads.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.item_home_recommend_list, parent, false);
                holder.itemContainer = (RelativeLayout) convertView.findViewById(R.id.home_recommend_item);
                holder.titleText = (TextView) convertView.findViewById(R.id.home_recommend_name);
                holder.rateText = (TextView) convertView.findViewById(R.id.home_recommend_rate_value);
                holder.amountText = (TextView) convertView.findViewById(R.id.home_recommend_amount_value);
                holder.infoText = (TextView) convertView.findViewById(R.id.home_recommend_info);
                holder.logoView = (ImageView) convertView.findViewById(R.id.home_recommend_logo);
                // The listener is attached once per inflated row and reads holder.position at
                // click time, so a recycled row always opens the product it currently shows.
                holder.itemContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onProductClick(products.get(holder.position));
                        }
                    }
                });
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Updated on every bind, including recycled views, which keeps the click listener
            // above pointed at the right index.
            holder.position = position;
            ProductInfo p = products.get(position);
            holder.titleText.setText(p.getName());
            ImageLoader.loadImageWithPlaceholder(getActivity(), p.getLogo(), holder.logoView, R.drawable.ic_logo_default, R.drawable.ic_logo_default);
            // Formats as min-max with the 万 suffix, e.g. min 1 and max 5 display as 1-5万.
            holder.amountText.setText(p.getMinCredit() + "-" + p.getMaxCredit() + "万");
            holder.rateText.setText(p.getRate() + "%");
            // Combines applicant count and lending days, e.g. num 120 and lending time 3 display
            // as 120人申请/3天放款.
            holder.infoText.setText(p.getNum() + "人申请/" + p.getLendingTime() + "天放款");

            return convertView;
        }

        class ViewHolder {
            int position;
            RelativeLayout itemContainer;
            TextView titleText, rateText, amountText, infoText;
            ImageView logoView;
        }
    }

    /**
     * Callback the fragment supplies so row taps lead to the product detail screen.
     */
    interface OnProductClickListener {
        void onProductClick(ProductInfo p);
    }

    /**
     * Rebuilds the banner list from JSON and resets the banner pages; a null array changes
     * nothing, while an empty one clears the pages.
     */
    private void setBanners(JSONArray bannerList){
        if(bannerList != null){
            if(banners == null){
                banners = new ArrayList<>();
            }
            banners.clear();
            for(int i = 0;i < bannerList.length(); i++){
                JSONObject b = bannerList.optJSONObject(i);
                // Only object entries become BannerBean items, so the click position maps to the
                // filtered list, not the raw JSON index.
                if(b != null){
                    banners.add(new BannerBean(b));
                }
            }
            if(banner != null) {
                // Pages, indicator and click listener are set again on each call, and turning
                // restarts, so cached and fresh banners go through the same path.
                banner.setPages(bannerCreator, banners)
                        .setPageIndicator(new int[]{R.drawable.shape_banner_dian_blur, R.drawable.shape_banner_dian_focus})
                        .setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL)
                        .setOnItemClickListener(new com.bigkoo.convenientbanner.listener.OnItemClickListener() {
                            @Override
                            public void onItemClick(int position) {
                                //点击banner
                                BannerBean.handleBannerClick(getActivity(), banners.get(position));
                            }
                        })
                        .startTurning(BANNER_INTERVAL);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //重新加载
        lazyLoad();
    }

    @Override
    public void onClick(View v) {
        // One Intent is shared by all branches; each branch sets the target class before starting
        // it.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.home_position:
                //地区选择
                intent.setClass(getActivity(), SelectCityActivity.class);
                // Request code 1111 is shared by every launch in this method; onActivityResult
                // does not distinguish them.
                startActivityForResult(intent, 1111);
                break;
            case R.id.home_recommend_more_tv:
                if (mainActivity != null) {
                    mainActivity.selectTab(1);
                }
                break;
            case R.id.home_tab_loan:
                // Loan tab: rules depend on the requirement book status.
                if(UserSession.isLoggedIn()){
                    // Uses the in-memory value once a home load has set it; otherwise the
                    // persisted one, defaulting to 0, i.e. not published.
                    if (requirementBookStatus == -1) {
                        requirementBookStatus = SharedPreferencesUtils.getInt(getActivity(), "requirement_book_status", 0);
                    }
                    // Status 0 shows a dialog whose button switches to tab 2; any other value,
                    // including the default 1, goes straight to tab 1.
                    if (requirementBookStatus == 0) {
                        showActionDialog("请先填写需求书并发布，让你的贷款更快一步！", "填写需求书", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if(mainActivity != null){
                                    mainActivity.selectTab(2);
                                }
                            }
                        });
                    } else {
                        if (mainActivity != null) {
                            mainActivity.selectTab(1);
                        }
                    }
                } else {
                    // Logged-out users are sent to login from this and the next two tabs; coming
                    // back reloads the home data through onActivityResult.
                    intent.setClass(getActivity(), LoginActivity.class);
                    startActivityForResult(intent, 1111);
                }
                break;
            case R.id.home_tab_card:
                //办信用卡
                if(UserSession.isLoggedIn()){
                    intent.setClass(getActivity(), ApplyCardListActivity.class);
                    startActivityForResult(intent, 1111);
                } else {
                    intent.setClass(getActivity(), LoginActivity.class);
                    startActivityForResult(intent, 1111);
                }
                break;
            case R.id.home_tab_ad:
                //现金贷集合页
                if(UserSession.isLoggedIn()){
                    intent.setClass(getActivity(), CashLoanListActivity.class);
                    startActivityForResult(intent, 1111);
                } else {
                    intent.setClass(getActivity(), LoginActivity.class);
                    startActivityForResult(intent, 1111);
                }
                break;
        }
    }

}
