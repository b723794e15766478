/*
 * Hosts the five preview tabs of one loan requirement in a ViewPager with a hand-built tab strip.
 * The requirement id comes from the launching intent; if it is missing, an empty view offering to
 * close the screen is shown and no pager is built. Otherwise each tab fragment is created with the
 * id and this activity, and the adapter serves those same instances. Tab clicks go through
 * selectTab, and page changes recolor the strip through updateTabColors.
 */
package com.calrolio.ui.requirementbook.previews;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.orhanobut.logger.Logger;
import com.calrolio.R;
import com.calrolio.base.BaseActivity;
import com.calrolio.base.BaseFragment;
import com.calrolio.ui.requirementbook.RequirementBookFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * @描述 预览借款需求书
 */
public class PreviewsActivity extends BaseActivity implements View.OnClickListener {


    /**
     * Same section keys as in BasePreviewsFragment, exposed publicly.
     */
    public static final String BASIC_TYPE = "basic";//基本信息
    public static final String DEMAND_TYPE = "demand";//需求信息
    public static final String IDENTITY_TYPE = "identity";//本人信息
    public static final String ASSETS_TYPE = "assets";//资产信息
    public static final String OTHER_TYPE = "other";//其他信息



    private ViewPager viewPager;
    private List<BaseFragment> fragments;

    /**
     * Container, title and underline ids are parallel arrays of five; index i in each belongs to
     * tab i and to pager page i.
     */
    private int[] tabIds = new int[]{R.id.act_previews_tab1,R.id.act_previews_tab2,R.id.act_previews_tab3,R.id.act_previews_tab4,R.id.act_previews_tab5};

    private int[] tabTitleIds = new int[]{R.id.act_previews_tab1_title_tv,R.id.act_previews_tab2_title_tv,R.id.act_previews_tab3_title_tv,
            R.id.act_previews_tab4_title_tv,R.id.act_previews_tab5_title_tv};
    /**
     * Sized from tabTitleIds and filled in initViewsAndData, so its length matches the id arrays.
     */
    private TextView[] tabTitles = new TextView[tabTitleIds.length];


    private int[] tabLineIds = new int[]{R.id.act_previews_tab1_line_tv,R.id.act_previews_tab2_line_tv,R.id.act_previews_tab3_line_tv,
            R.id.act_previews_tab4_line_tv,R.id.act_previews_tab5_line_tv};
    private View[] tabLines = new View[tabLineIds.length];

    /**
     * Overwritten by getRequirementId with the intent extra, which is null when the extra is
     * absent.
     */
    public String requirementId = "";


    @Override
    public void configureLayout() {
        layoutId = R.layout.activity_previews;
        hasTitleBar = true;
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void initViewsAndData() {

        setImmersive(false);

        ((TextView)findView(R.id.titlebar_center_tv)).setText("预览需求书");

        findView(R.id.titlebar_left_img).setOnClickListener(this);

        // Tabs are bound before the id check, so the strip is wired even when the empty view is
        // shown; clicks then do nothing because selectTab finds viewPager null.
        for (int i = 0; i < tabIds.length; i++) {
            findView(tabIds[i]).setOnClickListener(this);
            tabTitles[i] = (TextView) findView(tabTitleIds[i]);
            tabLines[i] = findView(tabLineIds[i]);
        }


        requirementId = getRequirementId();

        // TextUtils.isEmpty treats null as empty, so a missing extra and an empty one both reach
        // this branch.
        if(TextUtils.isEmpty(requirementId)){
            createLoadEmptyView("未获取到借款需求书id!",new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

        }else{

            // This order fixes page order: page i is the fragment numbered i+1, matching tab i in
            // the id arrays.
            fragments = new ArrayList<>();
            fragments.add(PrewsTab1Fragment.newInstance(requirementId,PreviewsActivity.this));
            fragments.add(PrewsTab2Fragment.newInstance(requirementId,PreviewsActivity.this));
            fragments.add(PrewsTab3Fragment.newInstance(requirementId,PreviewsActivity.this));
            fragments.add(PrewsTab4Fragment.newInstance(requirementId,PreviewsActivity.this));
            fragments.add(PrewsTab5Fragment.newInstance(requirementId,PreviewsActivity.this));

            viewPager = (ViewPager) findView(R.id.act_previews_pager);
            // With five pages, a limit of 4 on each side keeps all five fragments once created, so
            // a tab keeps its loaded rows when the user moves away.
            viewPager.setOffscreenPageLimit(4);
            viewPager.setAdapter(new PreviewsPagerAdapter(getSupportFragmentManager(),fragments));
            // Drops earlier listeners so a second initViewsAndData does not stack duplicates.
            viewPager.clearOnPageChangeListeners();
            viewPager.addOnPageChangeListener(
                    new ViewPager.OnPageChangeListener() {
                        @Override
                        public void onPageScrolled(int position, float positionOffset,
                                                   int positionOffsetPixels) {
                            Logger.d("onPageScrolled position:"+position+",positionOffset:"+positionOffset+",positionOffsetPixels:"+positionOffsetPixels);
                        }

                        @Override
                        public void onPageSelected(int position) {
                            // Runs for swipes as well as tab clicks, so the strip follows either
                            // way of changing page.
                            updateTabColors(position);
                            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                            transaction.addToBackStack(null);
                            transaction.commit();
                        }

                        @Override
                        public void onPageScrollStateChanged(int state) {
                        }
                    });

            // onPageSelected does not fire for the initial page, so the first tab is highlighted
            // here.
            updateTabColors(0);
        }
    }


    /**
     * Jumps without animation. The colors change through onPageSelected rather than here, so
     * selecting the current page changes nothing.
     */
    public void selectTab(int position) {
        if (viewPager != null) {
            viewPager.setCurrentItem(position, false);
        }
    }


    /**
     * Reads the extra on every call and also overwrites the field, so any call resets
     * requirementId to the intent's value.
     */
    public String getRequirementId(){
        requirementId = getIntent().getStringExtra(RequirementBookFragment.COMMON_ID_KEY);
        return requirementId;
    }


    @Override
    public void onClick(View view) {

        switch (view.getId()){

            case R.id.act_previews_tab1:
                selectTab(0);
                break;

            case R.id.act_previews_tab2:
                selectTab(1);
                break;

            case R.id.act_previews_tab3:
                selectTab(2);
                break;

            case R.id.act_previews_tab4:
                selectTab(3);
                break;

            case R.id.act_previews_tab5:
                selectTab(4);
                break;


            // The title bar's left icon closes the screen.
            case R.id.titlebar_left_img:
                finish();
                break;


        }


    }


    /**
     * The selected tab's title and underline turn blue_dark; every other tab gets the normal title
     * color and a white underline. A position outside 0..4 leaves all tabs unhighlighted.
     */
    private void updateTabColors(int selectedPosition) {

        for (int i = 0; i < tabIds.length; i++) {
            if(i == selectedPosition){
                tabTitles[i].setTextColor(ContextCompat.getColor(getContext(),R.color.blue_dark));
                tabLines[i].setBackgroundColor(ContextCompat.getColor(getContext(),R.color.blue_dark));
            }else{
                tabTitles[i].setTextColor(ContextCompat.getColor(getContext(),R.color.black_font_title_color));
                tabLines[i].setBackgroundColor(ContextCompat.getColor(getContext(),R.color.white));
            }
        }
    }


    /**
     * getItem returns the instances built in initViewsAndData rather than creating new ones, so those are
     * the fragments shown.
     */
    private class PreviewsPagerAdapter extends FragmentPagerAdapter {

        private List<BaseFragment> fragments;

        PreviewsPagerAdapter(FragmentManager fm, List<BaseFragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }
}
