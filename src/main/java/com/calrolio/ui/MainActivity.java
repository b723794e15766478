/*
 * Hosts the four-tab main screen: a ViewPager of home, loan, requirement-book and account
 * fragments under a bottom bar of icon/text pairs. Pages 2 and 3 need a logged-in UserSession.
 * Drags, selections and tab clicks toward them bounce back to page 1 and open LoginActivity for a
 * result. onActivityResult then jumps to the requested tab on RESULT_OK. loginPromptCount keeps
 * repeated scroll callbacks from stacking login screens, and it resets only when a login result
 * returns. Tab arrays, fragment order and the hard-coded count of 4 must stay index-aligned.
 */
package com.calrolio.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.orhanobut.logger.Logger;
import com.calrolio.MyApplication;
import com.calrolio.R;
import com.calrolio.util.PermissionHelper;
import com.calrolio.base.BaseActivity;
import com.calrolio.base.BaseFragment;
import com.calrolio.ui.account.AccountFragment;
import com.calrolio.ui.home.HomeFragment;
import com.calrolio.ui.loan.LoanFragment;
import com.calrolio.ui.requirementbook.RequirementBookFragment;
import com.calrolio.ui.requirementbook.base.OptionConfig;
import com.calrolio.ui.user.AppUpdater;
import com.calrolio.ui.user.LoginActivity;
import com.calrolio.ui.user.UserSession;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity {

    public static final String EXTRA_MAIN_INIT_INDEX = "MAIN_INIT_INDEX";

    public ViewPager viewPager;

    private List<BaseFragment> fragments;

    /**
     * Index i in this array and the three matching arrays below belongs to fragment i in
     * initPager.
     */
    private int[] tabImageIds = {
            R.id.main_home_img,
            R.id.main_finance_img,
            R.id.main_find_img,
            R.id.main_my_img
    };
    private ImageView[] tabImages = new ImageView[4];
    private int[] tabTextIds = {
            R.id.main_home_tv,
            R.id.main_finance_tv,
            R.id.main_find_tv,
            R.id.main_my_tv
    };
    private TextView[] tabTexts = new TextView[4];

    private int[] tabIconsPressed = {
            R.drawable.ic_main_tab1_pressed,
            R.drawable.ic_main_tab2_pressed,
            R.drawable.ic_main_tab3_pressed,
            R.drawable.ic_main_tab4_pressed,
    };
    private int[] tabIconsUnpressed = {
            R.drawable.ic_main_tab1_unpressed,
            R.drawable.ic_main_tab2_unpressed,
            R.drawable.ic_main_tab3_unpressed,
            R.drawable.ic_main_tab4_unpressed,
    };

    // 未登录时滑动触发登录的次数，只在第一次时打开登录页。
    private int loginPromptCount = 0;

    /**
     * Requests READ_PHONE_STATE at startup. Both outcomes are only logged.
     */
    protected PermissionHelper permissionHelper;

    @Override
    public void configureLayout() {
        layoutId = R.layout.activity_main;
        hasTitleBar = true;
    }

    @Override
    public void initViewsAndData() {
        initViews();
        initPager();
        initPermissions();
    }

    public void initViews() {
        for (int i = 0; i < 4; i++) {
            tabImages[i] = (ImageView) findViewById(tabImageIds[i]);
            tabTexts[i] = (TextView) findViewById(tabTextIds[i]);
        }
        viewPager = (ViewPager) findViewById(R.id.main_viewpager);
        // A limit of 3 keeps all three non-visible pages alive, so none of the four fragments is
        // torn down while swiping.
        viewPager.setOffscreenPageLimit(3);

        MyApplication.getInstance().reloadItems();
        OptionConfig.refreshConfig(this);

        AppUpdater.refreshUserData(null, null);

    }

    /**
     * No smooth scroll, so the jump back from a blocked page is instant. The ViewPager's
     * page-change listener repaints the tab bar whenever the page changes.
     */
    public void selectTab(int position) {
        if(viewPager != null) {
            viewPager.setCurrentItem(position, false);
        }
    }

    public void initPager() {
        fragments = new ArrayList<>();

        fragments.add(HomeFragment.newInstance(this));
        fragments.add(LoanFragment.newInstance("贷款"));
        fragments.add(RequirementBookFragment.newInstance("需求书"));
        fragments.add(AccountFragment.newInstance("账户", this));

        viewPager.setAdapter(new MainPagerAdapter(
                getSupportFragmentManager(), fragments));

        // Clears earlier listeners so re-running initPager does not register the guard twice.
        viewPager.clearOnPageChangeListeners();
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
                // 未登录时不允许滑到后面的页面，退回贷款页并打开登录页。
                if (position == 2 && positionOffset > 0.1 && !UserSession.isLoggedIn()) {
                    // Scroll callbacks fire many times per drag, so only the first increment
                    // launches login. Later ones just keep snapping back until onActivityResult
                    // resets the count.
                    loginPromptCount++;
                    selectTab(1);
                    if (loginPromptCount == 1) {
                        Logger.d("onPageScrolled start LoginActivity");
                        startActivityForResult(new Intent(getContext(),
                                LoginActivity.class), 201);
                    }
                }

                // Position 1 with an offset above 0.1 is a drag from page 1 toward page 2. This
                // launch uses request code 202, so a successful login selects tab 2.
                if (position == 1 && positionOffset > 0.1 && !UserSession.isLoggedIn()) {
                    loginPromptCount++;
                    selectTab(1);
                    if (loginPromptCount == 1) {
                        Logger.d("onPageScrolled start LoginActivity");
                        startActivityForResult(new Intent(getContext(),
                                LoginActivity.class), 202);
                    }
                }
            }

            @Override
            public void onPageSelected(int position) {
                // 未登录时选中需登录的页面，则退回贷款页
                if ((position == 2 || position == 3) && !UserSession.isLoggedIn()) {
                    selectTab(1);
                } else {
                    updateTabs(position);
                    FragmentTransaction trans = getSupportFragmentManager()
                            .beginTransaction();
                    // Commits an otherwise empty transaction onto the back stack. Allowing state
                    // loss avoids an exception if selection happens after state is saved.
                    trans.addToBackStack(null);
                    trans.commitAllowingStateLoss();
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });

        // 获取首页初始页面 index 并默认选中
        selectTab(getIntent().getIntExtra(EXTRA_MAIN_INIT_INDEX, 0));
        // If the initial index equals the current item (0 right after setAdapter), ViewPager fires
        // no selection callback. The bar is therefore painted directly here.
        updateTabs(getIntent().getIntExtra(EXTRA_MAIN_INIT_INDEX, 0));
    }

    /**
     * 权限申请
     */
    public void initPermissions() {
        permissionHelper = new PermissionHelper(getContext());
        permissionHelper.addPermissions(new String[]{
                Manifest.permission.READ_PHONE_STATE
        });
        permissionHelper.setResultListener(new PermissionHelper.ResultListener() {
            @Override
            public void onDenied() {
                Logger.d("权限申请被拒绝!");
            }

            @Override
            public void onGranted() {
                Logger.d("权限申请成功!");
            }
        });
        permissionHelper.requestPermissions();
    }

    /**
     * Click handler for the four bottom-bar items. The home and finance tabs are always reachable,
     * while "my" and "find" require login.
     */
    public void mainOnclick(View v) {
        switch (v.getId()) {
            case R.id.main_my:
                if (UserSession.isLoggedIn()) {
                    selectTab(3);
                } else {
                    Logger.d("MainActivity viewPager.getCurrentItem():"
                                    + viewPager.getCurrentItem());
                    // Reselecting the current page keeps the user where they are while
                    // LoginActivity opens.
                    selectTab(viewPager.getCurrentItem());
                    startActivityForResult(new Intent(getContext(),
                            LoginActivity.class), 201);
                }
                break;
            case R.id.main_home:
                selectTab(0);
                break;
            case R.id.main_find:
                if (UserSession.isLoggedIn()) {
                    selectTab(2);
                } else {
                    selectTab(viewPager.getCurrentItem());
                    startActivityForResult(new Intent(getContext(),
                            LoginActivity.class), 202);
                }
                break;
            case R.id.main_finance:
                selectTab(1);
                break;
        }
    }

    /**
     * Code 201 comes from the account tab and the page-2 drag; code 202 comes from tab 2 and the
     * page-1 drag.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.d("MainActivity onActivityResult requestCode:"
                            + requestCode + "resultCode:" + resultCode);
        try {
            // Both branches reset loginPromptCount whatever the result, so a cancelled login still
            // re-arms the scroll prompt.
            if (requestCode == 201) { // 跳转【我】时登录
                loginPromptCount = 0; // 登陆回调时，loginPromptCount 一定要赋值成0
                if (resultCode == Activity.RESULT_OK) { // 只有登陆才进入【我】页面。
                    selectTab(3);
                }
            }

            if (requestCode == 202) { // 跳转第三个页面时登录
                loginPromptCount = 0; // 登陆回调时，loginPromptCount 一定要赋值成0
                if (resultCode == Activity.RESULT_OK) {
                    selectTab(2);
                }
            }
        } catch (Exception e) {
            Logger.d("MainActivity onActivityResult exception:" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Serves fragments straight from the list built in initPager, so page index equals list index.
     */
    private class MainPagerAdapter extends FragmentPagerAdapter {

        private List<BaseFragment> fragments;

        MainPagerAdapter(FragmentManager fm, List<BaseFragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int i) {
            return fragments.get(i);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }

    /**
     * 设置底部栏按钮选中状态和文字颜色
     * @param position 要选中的tab的position
     */
    public void updateTabs(int position) {
        for (int i = 0; i < 4; i++) {
            if (i == position) {
                tabImages[i].setImageResource(tabIconsPressed[i]);
                tabTexts[i].setTextColor(ContextCompat.getColor(
                        getContext(), R.color.theme_yellow_start));
            } else {
                tabImages[i].setImageResource(tabIconsUnpressed[i]);
                tabTexts[i].setTextColor(ContextCompat.getColor(
                        getContext(), R.color.theme_black));
            }
        }
    }

    /**
     * Time of the last back press that showed the exit toast; 0 ensures the first press only
     * warns.
     */
    private long lastBackPressTime = 0;
    @Override
    public void onBackPressed() {
        // Two presses within 2000 ms exit. For example, presses at t=0 and t=1500 exit, while a
        // second press at t=2500 only re-shows the toast and restarts the window.
        if (System.currentTimeMillis() - lastBackPressTime > 2000) {
            Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show();
            lastBackPressTime = System.currentTimeMillis();
        } else {
            finish();
            // After finishing, the application-level exit runs and System.exit ends the process.
            MyApplication.getInstance().exitApp();
            System.exit(0);
        }
    }
}
