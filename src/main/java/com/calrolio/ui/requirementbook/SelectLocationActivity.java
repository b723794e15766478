package com.calrolio.ui.requirementbook;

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
import com.calrolio.R;
import com.calrolio.helper.area.AreaDao;
import com.calrolio.util.area.model.CityInfo;
import com.calrolio.util.area.model.HotCity;
import com.calrolio.util.AppUtils;
import com.calrolio.util.DensityUtils;
import com.calrolio.util.SpanHighlighter;
import com.calrolio.base.BaseActivity;
import com.calrolio.base.lrecyclerview.ListBaseAdapter;
import com.calrolio.base.lrecyclerview.SuperViewHolder;

import java.util.List;

/**
 * Lets the user pick a loan city. A tap returns the city's name and id under EXTRA_CITY_NAME and
 * EXTRA_CITY_ID with RESULT_OK, then closes the screen. The title-bar back button closes it
 * without setting a result.
 */
public class SelectLocationActivity extends BaseActivity implements View.OnClickListener {
    public static final String EXTRA_CITY_ID = "city_id";
    public static final String EXTRA_CITY_NAME = "city_name";

    private TextView currentLocationText;
    private LRecyclerView cityList;
    private CityAdapter cityAdapter;
    private View hotCityHeader;
    private WaveSideBar sideBar;
    private AreaDao repository;
    private LRecyclerViewAdapter wrapperAdapter;
    private CityInfo selectedCity;

    @Override
    public void configureLayout() {
        layoutId = R.layout.activity_select_location;
        hasTitleBar = true;
    }

    @Override
    protected void initViewsAndData() {
        // Initialize titlebar ui
        TextView titleTv = (TextView) findView(R.id.titlebar_center_tv);
        titleTv.setText("选择贷款城市");
        findView(R.id.titlebar_left_img).setOnClickListener(this);

        // Color the highlight texts
        TextView hintTv = (TextView) findView(R.id.act_select_location_top_tv);
        String fullText = "请选择您工作生活的城市进行贷款(金融机构不接受跨地区贷款申请)";
        // The parentheses are escaped so the pattern matches them literally. Only the bracketed
        // note is coloured.
        String matchRegular1 = "\\(金融机构不接受跨地区贷款申请\\)";
        CharSequence contentReg1 = SpanHighlighter.colorizeMatches(ContextCompat.getColor(getContext(), R.color.blue_dark), fullText, matchRegular1);
        hintTv.setText(contentReg1);

        // Initialize city list and sideBar
        currentLocationText = (TextView) findView(R.id.tv_current_location);
        cityList = (LRecyclerView) findView(R.id.rv_city_list);
        cityAdapter = new CityAdapter(getContext());
        repository = new AreaDao();
        // The list must stay ordered by index letter. bindItem shows a letter only where it
        // changes, and the side bar jumps to the first city with that letter.
        cityAdapter.appendItems(repository.findSortedByDomain());

        // Wrap the adapter and set up the list
        wrapperAdapter = new LRecyclerViewAdapter(cityAdapter);
        cityList.setAdapter(wrapperAdapter);
        cityList.setHasFixedSize(true);
        cityList.setLayoutManager(new LinearLayoutManager(getContext()));
        cityList.setPullRefreshEnabled(false);
        cityList.setLoadMoreEnabled(false);
        // Null when there are no hot cities. In that case no header is added and side-bar
        // positions are one lower.
        hotCityHeader = buildHotCityLayout(repository.emptyNodes());
        if (hotCityHeader != null) {
            wrapperAdapter.addHeaderView(hotCityHeader);
        }

        wrapperAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                selectedCity = cityAdapter.getItems().get(position);
                showSelectedCity();
                Intent resultIntent = new Intent();
                resultIntent.putExtra(EXTRA_CITY_NAME, selectedCity.getName());
                resultIntent.putExtra(EXTRA_CITY_ID, selectedCity.getCode());
                setResult(RESULT_OK, resultIntent);
                finish();
            }
        });

        // Initialize sidebar and add listener
        sideBar = (WaveSideBar) findViewById(R.id.side_bar);
        sideBar.setIndexItems("A", "B", "C", "D", "E", "F", "G", "H",
                "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R",
                "S", "T", "U", "V", "W", "X", "Y", "Z", "#");

        sideBar.setOnSelectIndexItemListener(new WaveSideBar.OnSelectIndexItemListener() {
            @Override
            public void onSelectIndexItem(String index) {
                List<CityInfo> list = cityAdapter.getItems();
                if (list != null) {
                    for (int i = 0; i < list.size(); i++) {
                        // A letter with no city, including "#", matches nothing and leaves the
                        // list where it is.
                        if (list.get(i).getIndexLetter().equals(index)) {
                            // Converts a list index to a scroll position. Every city after the
                            // first moves down by one, plus one more when the hot-city header
                            // exists. Example: the first "G" city at index 5 with a header scrolls
                            // to 7. Index 0 scrolls to 0 without a header, or 1 with one.
                            int moveIndex = i != 0 ? i + 1 : i;
                            if (hotCityHeader != null) {
                                moveIndex += 1;
                            }
                            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) cityList.getLayoutManager();
                            linearLayoutManager.scrollToPositionWithOffset(moveIndex, 0);
                            break;
                        }
                    }
                }
            }
        });

        // Initialize selected city
        showSelectedCity();
    }

    /**
     * Changes the label only when a city with a non-empty name has been chosen. At the end of
     * initViewsAndData none is chosen, so the layout's own text stays.
     */
    private void showSelectedCity() {
        if (selectedCity != null && !TextUtils.isEmpty(selectedCity.getName())) {
            currentLocationText.setText(selectedCity.getName());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the AreaDao opened in initViewsAndData.
        repository.close();
    }

    private class CityAdapter extends ListBaseAdapter<CityInfo> {

        CityAdapter(Context context) {
            super(context);
        }

        @Override
        public int getLayoutId() {
            return R.layout.item_cityinfo;
        }

        @Override
        public void bindItem(SuperViewHolder holder, int position) {
            CityInfo city = items.get(position);
            TextView tvIndex = (TextView) holder.findView(R.id.tv_index);
            TextView tvName = (TextView) holder.findView(R.id.tv_name);
            tvName.setText(city.getName());

            //触发相应的index首字母只显示一次，并将后面所有重复的区域都隐藏
            if (position == 0 || !items.get(position - 1).getIndexLetter().
                    equals(city.getIndexLetter())) {
                tvIndex.setVisibility(View.VISIBLE);
                tvIndex.setText(city.getIndexLetter());
            } else {
                tvIndex.setVisibility(View.GONE);
            }
            tvName.setText(city.getName());
        }
    }

    /**
     * Lays hot-city tags out in rows that span the full FlexboxLayout width. Tags are added while
     * they fit; when a row is full, its leftover width is spread into the gaps between its tags.
     * Returns null for a null or empty list.
     */
    private View buildHotCityLayout(List<HotCity> hotCityList) {
        if (hotCityList == null || hotCityList.size() == 0) {
            return null;
        }

        View root = LayoutInflater.from(getContext()).inflate(R.layout.layout_hot_city, null);
        FlexboxLayout flexboxLayout = (FlexboxLayout) root.findViewById(R.id.flexbox_hot_root);
        int sWidth = AppUtils.getScreenWidth(getContext());
        int padding = DensityUtils.dp2px(getContext(), 5);
        // Usable row width is the screen width minus 5dp on each side. Example: 1080 - 2*15 = 1050
        // px where 5dp is 15 px.
        int width1 = sWidth - padding * 2;  //FlexboxLayout最终宽度
        Logger.d("FlexboxLayout的width1:" + width1);

        //view开始添加
        int totalUsedWidth = 0;  //用于记录每一行已用掉的宽度(包含margin间隔)
        int countPerLine = 0;  //每行的item数量
        int firstIndexThisLine = 0;  //记录每行第一个item的下标
        for (int i = 0; i < hotCityList.size(); i++) {
            HotCity city = hotCityList.get(i);
            // Must equal the 10dp margin that buildHotCityTag puts on every tag, because row
            // widths are counted with it.
            int margin = DensityUtils.dp2px(getContext(), 10);
            View cityTag = buildHotCityTag(city);
            //预先测量view宽度
            cityTag.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            int width2 = cityTag.getMeasuredWidth();
            int totalWidth2 = margin * 2 + width2;

            Logger.d(city.getName() + "的width:" + totalWidth2 + ",原margin:" + margin);
            Logger.d("总宽度:" + width1 + ",已用宽度:" + totalUsedWidth + ",count:" + countPerLine);

            // A tag takes its width plus one margin on each side. Example: with width1 1050, tags
            // of 200 + 2*30 = 260 px fit four to a row (1040). The fifth starts a new row, and the
            // full row has 10 px to spread.
            if ((totalUsedWidth + totalWidth2) <= width1) {
                //此行宽度未满,继续添加item
                totalUsedWidth += totalWidth2;
                countPerLine++;
            } else {
                //此行宽度已满,开始更改margin
                //1.获取此行剩余宽度
                int remainWidth = width1 - totalUsedWidth;
                Logger.d("剩余宽度:" + remainWidth);
                //2.获取此行item数量
                Logger.d("这一行的item数量:" + countPerLine);
                //3.获取此行第一个item的下标,最后一个item的下标
                Logger.d("这一行第一个item的下标:" + firstIndexThisLine);
                Logger.d("这一行最后一个item的下标:" + (i - 1));
                //4.开始设置margin
                setTagMargins(remainWidth, countPerLine, margin,
                        firstIndexThisLine, i - 1, flexboxLayout);
                //重新定义变量
                totalUsedWidth = totalWidth2;
                countPerLine = 1;
            }

            // countPerLine is 1 exactly when tag i opens a row, either as the very first tag or as
            // one that wrapped.
            if (countPerLine == 1) {
                firstIndexThisLine = i;
            }
            flexboxLayout.addView(cityTag);

            //添加最后几个,设置布局
            if (i == hotCityList.size() - 1) {
                int lastIndex = i;  //记录最后一个item的下标
                // Pads the last row with invisible copies of the last tag until no further copy
                // fits. This gives the last row the same spacing as full rows instead of
                // stretching it over fewer tags. The copies come after the real tags, so the
                // visible order is unchanged.
                while ((totalUsedWidth + totalWidth2) <= width1) {
                    totalUsedWidth += totalWidth2;
                    countPerLine++;
                    View lastView = buildHotCityTag(hotCityList.get(i));
                    lastView.setVisibility(View.INVISIBLE);
                    flexboxLayout.addView(lastView);
                    lastIndex++;
                }
                //4.开始设置margin
                setTagMargins(width1 - totalUsedWidth, countPerLine, margin,
                        firstIndexThisLine, lastIndex, flexboxLayout);
                // lastIndex is at least the final real index, so the outer loop ends after the
                // i++.
                i = lastIndex;
            }
        }

        return root;
    }

    /**
     * Every tag gets 10dp margins on all sides, which the width sums in buildHotCityLayout rely
     * on.
     */
    private View buildHotCityTag(HotCity hotCity) {
        TextView tag = new TextView(getContext());
        tag.setText(hotCity.getName());
        tag.setTextColor(ContextCompat.getColor(getContext(), R.color.black_font_title_color));
        tag.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        tag.setGravity(Gravity.CENTER);
        int horizontalPadding = DensityUtils.dp2px(getContext(), 15);
        tag.setPadding(horizontalPadding, 0, horizontalPadding, 0);
        FlexboxLayout.LayoutParams params = new FlexboxLayout.LayoutParams(FlexboxLayout.LayoutParams.WRAP_CONTENT, FlexboxLayout.LayoutParams.WRAP_CONTENT);
        int margin10 = DensityUtils.dp2px(getContext(), 10);
        params.setMargins(margin10, margin10, margin10, margin10);
        tag.setLayoutParams(params);
        tag.setMinHeight(DensityUtils.dp2px(getContext(), 30));
        tag.setMinWidth(DensityUtils.dp2px(getContext(), 65));
        tag.setBackgroundResource(R.drawable.shape_hot_unpressed);
        return tag;
    }

    /**
     * 设置childView之间的margin
     *
     * @param margin       原margin
     */
    private void setTagMargins(int remainWidth, int countPerLine, int margin, int firstIndex, int lastIndex, FlexboxLayout flexboxLayout) {
        //4.开始设置margin
        int newMargin;
        // Spreads remainWidth over the inner sides of the row from firstIndex to lastIndex. The
        // outer edges keep margin. The first tag's right side, the last tag's left side and both
        // sides of every middle tag grow by the same offset. A row of countPerLine tags has
        // (countPerLine-2)*2+2 such sides. Example: 4 tags with 10 px left give 6 sides and an
        // offset of 1, so newMargin is margin + 1. Integer division leaves the rest of remainWidth
        // unused.
        if (countPerLine == 2) {
            // With two tags only the two facing sides grow, each by half the leftover width.
            int offsetMargin = remainWidth / 2;
            newMargin = margin + offsetMargin;
        } else {
            // A one-tag row gives a divisor of 2. The loop then sets only that tag's right side to
            // newMargin, because firstIndex equals lastIndex.
            int offsetMargin = (remainWidth) / ((countPerLine - 2) * 2 + 2);
            newMargin = margin + offsetMargin;
        }
        Logger.d("计算后的间距:" + newMargin);
        if (countPerLine == 2) {
            FlexboxLayout.LayoutParams fParams = new FlexboxLayout.LayoutParams(FlexboxLayout.LayoutParams.WRAP_CONTENT, FlexboxLayout.LayoutParams.WRAP_CONTENT);
            fParams.setMargins(margin, margin, newMargin, margin);
            flexboxLayout.getFlexItemAt(firstIndex).setLayoutParams(fParams);
            FlexboxLayout.LayoutParams lParams = new FlexboxLayout.LayoutParams(FlexboxLayout.LayoutParams.WRAP_CONTENT, FlexboxLayout.LayoutParams.WRAP_CONTENT);
            lParams.setMargins(newMargin, margin, margin, margin);
            flexboxLayout.getFlexItemAt(lastIndex).setLayoutParams(lParams);
        } else {
            for (int countTag = firstIndex; countTag <= lastIndex; countTag++) {
                FlexboxLayout.LayoutParams fcParams = new FlexboxLayout.LayoutParams(FlexboxLayout.LayoutParams.WRAP_CONTENT, FlexboxLayout.LayoutParams.WRAP_CONTENT);
                if (countTag == firstIndex) {
                    fcParams.setMargins(margin, margin, newMargin, margin);
                } else if (countTag == lastIndex) {
                    fcParams.setMargins(newMargin, margin, margin, margin);
                } else {
                    fcParams.setMargins(newMargin, margin, newMargin, margin);
                }
                flexboxLayout.getFlexItemAt(countTag).setLayoutParams(fcParams);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titlebar_left_img:
                finish();
                break;
            default:
                break;
        }
    }
}
