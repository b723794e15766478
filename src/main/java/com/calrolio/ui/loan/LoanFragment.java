/*
 * Shows two child pages in a swipeable pager, with two tappable tabs whose colours follow the
 * selected page. Swiping and tab taps both end in the page-change listener, which recolours the
 * tabs. lazyLoad runs only after setupViews has built the pages and only while the inherited
 * isVisible flag is true. It then forwards visibility and loading to the child picked by
 * selectedTab, whatever page the pager shows. onActivityResult reruns the same load.
 */
package com.calrolio.ui.loan;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.orhanobut.logger.Logger;
import com.calrolio.R;
import com.calrolio.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class LoanFragment extends BaseFragment{

    /**
     * Public Intent extra key; LoanManagerDetailActivity reads the product id under it.
     */
    public static final String KEY_PRODUCT_ID="KEY_PRODUCT_ID";
    /**
     * Bundle key under which newInstance stores its argument; onCreateView checks for arguments
     * but reads nothing from them.
     */
    private static final String ARGUMENT_KEY = "argumentKey";

    private ViewPager viewPager;
    private TextView tab1Title;
    private TextView tab2Title;
    private TextView tab1Line;
    private TextView tab2Line;
    private RelativeLayout tab1Layout;
    private RelativeLayout tab2Layout;

    private LoanCompanyFragment companyFragment;
    private LoanManagerFragment managerFragment;


    /**
     * Position order is fixed by setupViews: index 0 is the company page and index 1 the manager
     * page. The tab click handlers and updateTabs assume this order. The adapter is given this
     * same list reference, not a copy.
     */
    private List<BaseFragment> fragments=new ArrayList<>();
    /**
     * Each LoanFragment keeps its own value, starting at the first page. It is written only by
     * setSelectedTab, and it decides which child lazyLoad loads.
     */
    private int selectedTab=0;

    /**
     * Stays false until setupViews has created the children and wired the views; lazyLoad returns
     * early while it is false, so a call made before setup does nothing.
     */
    private boolean isPrepared=false;

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_loan,container,false);
    }

    /**
     * Stores argumentKey in the arguments Bundle before the fragment is attached, so it is present
     * whenever the fragment is later created.
     */
    public static LoanFragment newInstance(String argumentKey){
        LoanFragment fragment=new LoanFragment();
        Bundle bundle=new Bundle();
        bundle.putString(ARGUMENT_KEY,argumentKey);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if(getArguments()!=null){

        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Exposes the inherited isVisible flag, the same one lazyLoad checks.
     */
    public boolean isUserVisible(){
        return isVisible;
    }

    @Override
    protected void initViewsAndData() {
        setupViews();
    }

    /**
     * The children must exist before the adapter is built from the list. isPrepared is set only
     * after the tab views and listeners are in place, so the lazyLoad call that follows can reach
     * the selected child.
     */
    protected void setupViews(){
        companyFragment=LoanCompanyFragment.newInstance(this);
        managerFragment=LoanManagerFragment.newInstance(this);
        fragments.add(companyFragment);
        fragments.add(managerFragment);
        LoanPagerAdapter adapter=new LoanPagerAdapter(getChildFragmentManager(),fragments);
        viewPager=(ViewPager) findView(R.id.loan_viewpager);
        viewPager.setAdapter(adapter);
        // Only onPageSelected does work, so a swipe and a tab tap both recolour the tabs through
        // the same path.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                updateTabs(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        tab1Title=(TextView) findView(R.id.loan_tab1_title_tv);
        tab1Line=(TextView) findView(R.id.loan_tab1_line);
        tab2Title=(TextView) findView(R.id.loan_tab2_title_tv);
        tab2Line=(TextView) findView(R.id.loan_tab2_line);
        findView(R.id.loan_tab1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Jumps straight to page 0 without the scroll animation; the listener above then
                // updates the tab colours.
                viewPager.setCurrentItem(0,false);
            }
        });
        findView(R.id.loan_tab2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(1,false);
            }
        });
        // Set before the lazyLoad call so that first call passes the guard when the fragment is
        // already visible.
        isPrepared=true;
        lazyLoad();
    }

    /**
     * Only stores the index; it neither moves the pager nor starts a load, so the new value takes
     * effect at the next lazyLoad.
     */
    public void setSelectedTab(int selectedTab){
        this.selectedTab=selectedTab;
    }

    /**
     * Resets both tabs to white text on a black line, then highlights one. Position 0 highlights
     * tab 1 and any other value highlights tab 2; for example, position 1 turns tab 2's title and
     * line yellow.
     */
    private void updateTabs(int selected){
        tab1Title.setTextColor(ContextCompat.getColor(getContext(),R.color.white));
        tab1Line.setBackgroundColor(ContextCompat.getColor(getContext(),R.color.theme_black));
        tab2Title.setTextColor(ContextCompat.getColor(getContext(),R.color.white));
        tab2Line.setBackgroundColor(ContextCompat.getColor(getContext(),R.color.theme_black));
        if(selected==0){
            tab1Title.setTextColor(ContextCompat.getColor(getContext(),R.color.theme_yellow_start));
            tab1Line.setBackgroundColor(ContextCompat.getColor(getContext(),R.color.theme_yellow_start));
        }else{
            tab2Title.setTextColor(ContextCompat.getColor(getContext(),R.color.theme_yellow_start));
            tab2Line.setBackgroundColor(ContextCompat.getColor(getContext(),R.color.theme_yellow_start));
        }
    }

    @Override
    protected void lazyLoad() {
        Logger.d("LoanFragment lazyLoad,isPrepared:"+isPrepared+",isVisible:"+isVisible);
        if(!isPrepared||!isVisible){
            return;
        }
        if(selectedTab==0) {
            if(companyFragment!=null) {
                companyFragment.setVisibleForUser(true);
                companyFragment.lazyLoad();
            }
        }else if(selectedTab==1){
            if(managerFragment!=null) {
                managerFragment.setVisibleForUser(true);
                managerFragment.lazyLoad();
            }
        }
    }

    /**
     * Reloads the selected child after any result returns, whatever the request or result code.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        lazyLoad();
    }

    /**
     * getItem returns the pre-built instances from the shared list instead of creating new ones,
     * and getCount follows that list's size, two after setupViews.
     */
    private class LoanPagerAdapter extends FragmentPagerAdapter{

        private List<BaseFragment> fragments;

        LoanPagerAdapter(FragmentManager fm,List<BaseFragment> fragments){
            super(fm);
            this.fragments=fragments;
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
