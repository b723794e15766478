/*
 * Lets the user choose a loan city and returns that choice to the caller. On start it shows the
 * previously saved city, then asks the server for the area list. refreshCityList turns the
 * response into a list of CityInfo rows headed by a fixed "全国" row with domain "#", and shows them
 * in an LRecyclerView with letter headers. The WaveSideBar scrolls to the first row whose domain
 * matches the touched letter. Tapping a row saves its name and id to SharedPreferences, returns
 * them as RESULT_OK extras and finishes.
 */
package com.calrolio.ui.home;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.orhanobut.logger.Logger;
import com.github.jdsjlzx.interfaces.OnItemClickListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.gjiazhe.wavesidebar.WaveSideBar;
import com.google.android.flexbox.FlexboxLayout;
import com.calrolio.MyApplication;
import com.calrolio.R;
import com.calrolio.net.ActivitySubscriber;
import com.calrolio.net.RequestParams;
import com.calrolio.net.ResponseHelper;
import com.calrolio.util.area.model.CityInfo;
import com.calrolio.util.area.model.HotCity;
import com.calrolio.util.AppUtils;
import com.calrolio.util.DensityUtils;
import com.calrolio.util.SpanHighlighter;
import com.calrolio.base.BaseActivity;
import com.calrolio.base.lrecyclerview.ListBaseAdapter;
import com.calrolio.base.lrecyclerview.SuperViewHolder;
import com.calrolio.view.LoadingDialog;
import com.calrino.rx.RxSchedulers;
import com.calrino.util.SharedPreferencesUtils;

import okhttp3.RequestBody;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SelectCityActivity extends BaseActivity implements View.OnClickListener {
    /**
     * These keys serve both as SharedPreferences keys and as result extra names, so a caller reads
     * the result with the same constants the static getters use.
     */
    public static final String KEY_CITY_NAME = "city_name";
    public static final String KEY_CITY_ID = "city_id";
    private WaveSideBar sideBar;
    private LRecyclerView recyclerView;
    private CityListAdapter cityAdapter;
    private LRecyclerViewAdapter lRecyclerViewAdapter;
    /**
     * Starts from the saved preferences in initViewsAndData and is replaced on each row click.
     */
    private CityInfo selectedCity;
    /**
     * Stays null when there are no hot cities; the side-bar scroll offset and the header removal
     * in refreshCityList both branch on whether it is null.
     */
    private View hotCityView;
    private TextView currentLocationView;

    @Override
    public void configureLayout() {
        layoutId = R.layout.activity_select_location;
        hasTitleBar = true;
    }

    @Override
    protected void initViewsAndData() {
        ((TextView) findView(R.id.titlebar_center_tv)).setText("选择贷款城市");
        findView(R.id.titlebar_left_img).setOnClickListener(this);
        ((TextView)findView(R.id.act_select_location_top_tv)).setText(
                SpanHighlighter.colorizeMatches(
                        ContextCompat.getColor(getContext(), R.color.blue_dark),
                        "请选择您工作生活的城市进行贷款(金融机构不接受跨地区贷款申请)",
                "\\(金融机构不接受跨地区贷款申请\\)")
        );

        // On first run nothing is saved, so the name falls back to "全国" and the id to an empty
        // string.
        String selectedCityName = getSavedCityName();
        String selectedCityId = getSavedCityId();
        selectedCity = new CityInfo(selectedCityId, selectedCityName);

        currentLocationView = (TextView) findView(R.id.tv_current_location);

        recyclerView = (LRecyclerView) findView(R.id.rv_city_list);
        cityAdapter = new CityListAdapter(getContext());
        // Seeds the adapter with an empty list so the list is bound before the network result
        // arrives.
        cityAdapter.appendItems(new ArrayList<CityInfo>());
        lRecyclerViewAdapter = new LRecyclerViewAdapter(cityAdapter);
        recyclerView.setAdapter(lRecyclerViewAdapter);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Pull-to-refresh and load-more are both off; the list is filled once, by loadCityList.
        recyclerView.setPullRefreshEnabled(false);
        recyclerView.setLoadMoreEnabled(false);
        lRecyclerViewAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // The city is saved and the label updated before finishing, so the next visit to
                // this screen shows it as the current location.
                selectedCity = cityAdapter.getItems().get(position);
                saveSelectedCity(selectedCity);
                refreshCurrentLocation();

                Intent intent = new Intent();
                intent.putExtra(KEY_CITY_NAME, selectedCity.getName());
                intent.putExtra(KEY_CITY_ID, selectedCity.getCityId());
                // setResult must come before finish for the caller to receive the extras; leaving
                // through the title-bar back button never calls setResult, so the caller then gets
                // the default RESULT_CANCELED.
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        sideBar = (WaveSideBar) findViewById(R.id.side_bar);
        // "#" is included because the prepended "全国" row has domain "#", so touching it scrolls to
        // the top.
        sideBar.setIndexItems("A", "B", "C", "D", "E", "F", "G",
                "H", "I", "J", "K", "L", "M", "N",
                "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z",
                "#");
        sideBar.setOnSelectIndexItemListener(new WaveSideBar.OnSelectIndexItemListener() {
            @Override
            public void onSelectIndexItem(String index) {
                // Scans the rows in order and stops at the first domain equal to the letter; a
                // letter with no matching row leaves the list where it is.
                List<CityInfo> list = cityAdapter.getItems();
                if (list == null) {
                    return;
                }
                for (int i = 0; i < list.size(); i++) {
                    CityInfo cityInfo = list.get(i);
                    if (cityInfo.getDomain().equals(index)) {
                        // Maps a row index to a scroll position. Index 0 stays 0 and any other
                        // index gets +1; a hot-city header adds one more. For example, i=5 gives
                        // 6, or 7 with the header, and i=0 with the header gives 1.
                        int position = i;
                        if (position != 0) {
                            position = i + 1;
                        }
                        if (hotCityView != null) {
                            position += 1;
                        }
                        ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(position, 0);
                        break;
                    }
                }
            }
        });

        // The label is filled from the saved city right away, while the city list loads
        // asynchronously.
        refreshCurrentLocation();
        loadCityList();
    }

    private void refreshCurrentLocation() {
        // When the name is empty the label is left unchanged and keeps its layout text.
        if (selectedCity != null &&
                !TextUtils.isEmpty(selectedCity.getName())) {
            currentLocationView.setText(selectedCity.getName());
        }
    }

    private void loadCityList() {
        LoadingDialog loadingDialog = LoadingDialog.createWithMessage(getContext(),
                "获取城市数据中...", false);
        // The body is built from a fresh RequestParams with nothing added, so the request carries
        // no filter fields.
        RequestParams requestParams = new RequestParams();
        RequestBody requestBody = requestParams.toRequestBody();
        addDisposable(MyApplication.getApi().getAreaList(requestBody)
                .compose(RxSchedulers.<String>io_main(getContext(), loadingDialog))
                .subscribeWith(new ActivitySubscriber(getContext(), loadingDialog) {
            @Override
            protected void onHandleSuccess(Object baseResponse) {
                // The success payload is cast to String and parsed as JSON; errors go to the base
                // handler unchanged.
                refreshCityList((String) baseResponse);
            }

            @Override
            protected void onHandleError(String msg) {
                super.onHandleError(msg);
            }
        }));
    }

    protected void refreshCityList(String jsonStr) {
        Logger.d("刷新可选择的城市数据 onHandleSuccess：" + jsonStr);
        boolean hasError = ResponseHelper.handleResponse(getContext(), jsonStr);
        // The list is rebuilt only when handleResponse returns false; otherwise the current rows
        // stay.
        if (!hasError) {
            JSONObject jsonObject = ResponseHelper.getData(jsonStr);
            List<CityInfo> list = new ArrayList<>();
            JSONArray jsonArray = jsonObject.optJSONArray("data");
            // A missing "data" array is treated as empty, so the list still holds the "全国" row.
            if (jsonArray == null) {
                jsonArray = new JSONArray();
            }
            // This row gets a domain and name but no cityId.
            CityInfo cityInfo = new CityInfo();
            cityInfo.setDomain("#");
            cityInfo.setName("全国");
            list.add(cityInfo);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject cityJsonObj = jsonArray.optJSONObject(i);
                if (cityJsonObj != null) {
                    CityInfo city = new CityInfo();
                    // optString returns "" for absent keys, so server rows never carry a null
                    // domain for the equals calls in the side bar and bindItem.
                    city.setCityId(cityJsonObj.optString("city"));
                    city.setName(cityJsonObj.optString("name"));
                    city.setDomain(cityJsonObj.optString("domain"));
                    list.add(city);
                }
            }
            // Clearing first means a repeated load replaces the rows instead of duplicating them.
            cityAdapter.clearItems();
            cityAdapter.appendItems(list);
            // The old header is removed before a new one is built, so at most one hot-city header
            // is ever attached.
            if (hotCityView != null) {
                lRecyclerViewAdapter.removeHeaderView();
            }

            // This list is empty, so createHotCityView returns null, hotCityView becomes null and
            // no header is added.
            List<HotCity> hotCities = new ArrayList<>();
            hotCityView = createHotCityView(hotCities);
            if (hotCityView != null) {
                lRecyclerViewAdapter.addHeaderView(hotCityView);
            }
            recyclerView.refreshComplete(0);
            lRecyclerViewAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Lays hot-city chips out in rows across the usable width and then spreads each row's spare
     * width into its gaps. Each chip is measured with its 10dp side margins added, and the widths
     * are summed for the current row. When the next chip would overflow, applyRowMargins spreads
     * the leftover over the finished row and the chip starts a new row. After the last chip, the
     * final row is topped up with invisible copies of that chip until no more fit, then its
     * leftover is spread the same way.
     */
    private View createHotCityView(List<HotCity> hotCities) {
        View rootView = null;
        if (hotCities == null || hotCities.size() == 0) {
            return rootView;
        }

        rootView = LayoutInflater.from(getContext())
                .inflate(R.layout.layout_hot_city, null);
        FlexboxLayout flexboxLayout = (FlexboxLayout) rootView.findViewById(R.id.flexbox_hot_root);
        // Usable width is the screen width minus 5dp on each side; on a 1080px screen at density 3
        // that is 1080 - 2*15 = 1050.
        int width1 = AppUtils.getScreenWidth(getContext()) - DensityUtils.dp2px(getContext(), 5.0F) * 2;
        Logger.d("FlexboxLayout的width1:" + width1);

        int itemWidth = 0;
        int margin = 0;
        int firstItemIndex = 0;
        int itemNumberOfLine = 0;
        int sumItemWidthOfLine = 0;
        for (int i = 0; i < hotCities.size(); i++) {
            HotCity hotCity = hotCities.get(i);

            margin = DensityUtils.dp2px(getContext(), 10.0F);
            View hotView = createHotCityItem(hotCity);
            hotView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            // Item width includes both horizontal margins; for example, a measured width of 195px
            // plus 2*30 gives 255.
            itemWidth = hotView.getMeasuredWidth() + margin * 2;
            Logger.d(hotCity.getName() + "的width:" + itemWidth + ",原margin:" + margin);


            Logger.d("总宽度:" + width1 + ",已用宽度:" + sumItemWidthOfLine + ",count:" +
                itemNumberOfLine);
            // With width1=1050 and 255px chips, four fit (total 1020); the fifth makes 1275, so
            // the row closes with 30px left over.
            if ((sumItemWidthOfLine + itemWidth <= width1)) {
                //还有剩余的空间可以放
                sumItemWidthOfLine += itemWidth;
                itemNumberOfLine++;
            } else {
                //没有空间可以放了,将这一行的间距均匀分布
                int left = width1 - sumItemWidthOfLine ;
                Logger.d("剩余宽度:" + left);
                Logger.d("这一行的item数量:" + itemNumberOfLine);
                Logger.d("这一行第一个item的下标:" + firstItemIndex);
                Logger.d("这一行最后一个item的下标:" + (i - 1));

                applyRowMargins(left, itemNumberOfLine, margin, firstItemIndex, i-1,
                        flexboxLayout);

                //本行已经沾满或者空余很少，另起一行
                itemNumberOfLine = 1;
                sumItemWidthOfLine = itemWidth;
            }

            // A row's first chip is recorded when it is the only chip counted; on the first
            // iteration the fit branch brings the count from 0 to 1.
            if (itemNumberOfLine == 1) {
                firstItemIndex = i;
            }
            flexboxLayout.addView(hotView);

            // The placeholders copy the last chip and are INVISIBLE, so they take space without
            // showing. Since each is as wide as the last chip, the loop reuses itemWidth. index
            // advances once per placeholder, and setting i to index (at least i) ends the outer
            // loop.
            if (i == hotCities.size() - 1) {
                //补齐要展示的最后一行的margin
                int index = i;
                while ((sumItemWidthOfLine + itemWidth <= width1)) {
                    //还有剩余的空间可以放
                    index++;
                    sumItemWidthOfLine += itemWidth;
                    itemNumberOfLine++;
                    View endView = createHotCityItem(hotCities.get(i));
                    endView.setVisibility(View.INVISIBLE);
                    flexboxLayout.addView(endView);
                }

                //没有空间可以放了,将这一行的间距均匀分布
                int left = width1 - sumItemWidthOfLine ;
                applyRowMargins(left, itemNumberOfLine, margin, firstItemIndex, index-1,
                        flexboxLayout);
                i = index;
            }
        }


        return rootView;
    }

    /**
     * 把一行剩余的宽度均匀分配到这一行item的间距上
     * @param firstItemIndex 第一个item的序号
     */
    private void applyRowMargins(int rowMargin,
                                 int itemNumberOfLine,
                                 int margin,
                                 int firstItemIndex,
                                 int lastItemIndex,
                                 FlexboxLayout flexboxLayout) {
        // Two chips split the leftover in half; otherwise it is divided by 2n-2, the number of
        // inner gap sides. For example, n=4 and left=30 give 30/6 + 30 = 35. Integer division
        // drops any remainder.
        int newMargin = 0;
        if (itemNumberOfLine == 2) {
            //两个的时候只均匀分成两份
            newMargin = (rowMargin / 2) + margin;
        } else {
            newMargin = (rowMargin / ((itemNumberOfLine - 2) * 2 + 2)) + margin;
        }
        Logger.d("计算后的间距:" + newMargin);
        if (itemNumberOfLine == 2) {
            FlexboxLayout.LayoutParams params = new FlexboxLayout.LayoutParams(
                    FlexboxLayout.LayoutParams.WRAP_CONTENT,
                    FlexboxLayout.LayoutParams.WRAP_CONTENT
            );
            params.setMargins(margin, margin, newMargin, margin);
            // getFlexItemAt indexes the flexbox children in the order they were added. The new
            // params replace those set in createHotCityItem.
            flexboxLayout.getFlexItemAt(firstItemIndex).setLayoutParams(params);

            FlexboxLayout.LayoutParams params1 = new FlexboxLayout.LayoutParams(
                    FlexboxLayout.LayoutParams.WRAP_CONTENT,
                    FlexboxLayout.LayoutParams.WRAP_CONTENT
            );
            params1.setMargins(newMargin, margin, margin, margin );
            flexboxLayout.getFlexItemAt(lastItemIndex).setLayoutParams(params1);
        } else {
            for (int k = firstItemIndex; k <= lastItemIndex; k++) {
                FlexboxLayout.LayoutParams params = new FlexboxLayout.LayoutParams(
                        FlexboxLayout.LayoutParams.WRAP_CONTENT,
                        FlexboxLayout.LayoutParams.WRAP_CONTENT
                );
                // The outer edges of the row keep the base margin, and every inner side gets
                // newMargin. In the 4-chip example each gap becomes 70px instead of 60.
                if (k == firstItemIndex) {
                    params.setMargins(margin, margin, newMargin, margin);
                } else if (k == lastItemIndex) {
                    params.setMargins(newMargin, margin, margin, margin);
                } else {
                    params.setMargins(newMargin, margin, newMargin, margin);
                }

                flexboxLayout.getFlexItemAt(k).setLayoutParams(params);
            }
        }
    }

    /**
     * Builds one chip at 12sp with 15dp horizontal padding and a minimum size of 65dp by 30dp. It
     * gets a 10dp margin on every side, which matches the margin createHotCityView adds when
     * measuring.
     */
    private View createHotCityItem(HotCity hotCity) {
        TextView textView = new TextView(getContext());
        textView.setText(hotCity.getName());
        textView.setTextColor(ContextCompat.getColor(getContext(), R.color.black_font_title_color));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        textView.setGravity(Gravity.CENTER);
        int paddingHorizontal = DensityUtils.dp2px(getContext(), 15.0F);
        textView.setPadding(paddingHorizontal, 0, paddingHorizontal, 0);
        FlexboxLayout.LayoutParams layoutParams = new FlexboxLayout.LayoutParams(
                FlexboxLayout.LayoutParams.WRAP_CONTENT,
                FlexboxLayout.LayoutParams.WRAP_CONTENT
        );
        int margin = DensityUtils.dp2px(getContext(), 10.0F);
        layoutParams.setMargins(margin, margin, margin, margin);
        textView.setLayoutParams(layoutParams);
        textView.setMinHeight(DensityUtils.dp2px(getContext(), 30.0F));
        textView.setMinWidth(DensityUtils.dp2px(getContext(), 65.0F));
        textView.setBackgroundResource(R.drawable.shape_hot_unpressed);
        return textView;
    }

    private class CityListAdapter extends ListBaseAdapter<CityInfo> {
        CityListAdapter(Context context) {
            super(context);
        }

        @Override
        public int getLayoutId() {
            return R.layout.item_cityinfo;
        }

        @Override
        public void bindItem(SuperViewHolder holder, int position) {
            CityInfo cityInfo = items.get(position);
            TextView indexView = (TextView) holder.findView(R.id.tv_index);
            TextView nameView = (TextView) holder.findView(R.id.tv_name);
            nameView.setText(cityInfo.getName());
            // The letter shows only where the domain differs from the previous row, so each run of
            // same-domain rows shows it once. Row 0 always shows "#". GONE has to be set
            // explicitly because row views are reused.
            if (position == 0 || !items.get(position - 1).getDomain().equals(cityInfo.getDomain())) {
                indexView.setVisibility(View.VISIBLE);
                indexView.setText(cityInfo.getDomain());
            } else {
                indexView.setVisibility(View.GONE);
            }
            nameView.setText(cityInfo.getName());
        }
    }

    @Override
    public void onClick(View v) {
        // Only the title-bar back image is handled; it finishes without setting a result.
        switch (v.getId()) {
            case R.id.titlebar_left_img:
                finish();
                break;
        }
    }

    /**
     * The name and id are written under the same keys that the static getters read.
     */
    private void saveSelectedCity(CityInfo cityInfo) {
        SharedPreferencesUtils.setString(MyApplication.getInstance(),
                KEY_CITY_NAME, cityInfo.getName());
        SharedPreferencesUtils.setString(MyApplication.getInstance(),
                KEY_CITY_ID, cityInfo.getCityId());
    }

    /**
     * Static, so any screen can read the saved city without this activity; it falls back to "全国"
     * when nothing is saved.
     */
    public static String getSavedCityName() {
        return SharedPreferencesUtils.getString(MyApplication.getInstance(),
                KEY_CITY_NAME, "全国");
    }

    /**
     * Falls back to an empty string when no id has been saved.
     */
    public static String getSavedCityId() {
        return SharedPreferencesUtils.getString(MyApplication.getInstance(),
                KEY_CITY_ID, "");
    }
}
