/*
 * Builds the account tab: it binds the views, loads the user's avatar and name, and sends each tap
 * to another screen or to the host activity. initViewsAndData wires the views, sets isPrepared and
 * then calls lazyLoad. lazyLoad fetches the profile only once isPrepared and the inherited
 * isVisible are both true. Every screen opened from here uses request code 1100. onActivityResult
 * calls lazyLoad for any result, so coming back from login, settings or the avatar screen
 * refreshes the profile. loadUserInfo asks AppUpdater to refresh the user data, then reads
 * MyApplication.currentUser in the callback.
 */
package com.calrolio.ui.account;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.orhanobut.logger.Logger;
import com.calrolio.MyApplication;
import com.calrolio.R;
import com.calrolio.util.AppUtils;
import com.calrolio.util.ImageLoader;
import com.calrolio.base.BaseFragment;
import com.calrolio.ui.MainActivity;
import com.calrolio.ui.WebViewActivity;
import com.calrolio.ui.account.myloan.MyLoanActivity;
import com.calrolio.ui.user.LoginActivity;
import com.calrolio.ui.user.UserSession;
import com.calrolio.ui.user.AppUpdater;

public class AccountFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Set only by newInstance. The requirement-book tap checks it for null before switching tabs.
     */
    private MainActivity mainActivity;

    /**
     * Bundle key that newInstance writes and onCreateView reads back into argumentValue.
     */
    private static final String ARGUMENT_KEY = "argumentKey";
    /** 当前Fragment的标识key */
    private String argumentValue;

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_account, container, false);
    }

    /**
     * 创建带参数的Fragment实例
     */
    public static AccountFragment newInstance(String key, MainActivity mainActivity) {
        // Only the key string goes through setArguments; the host activity is kept in a plain
        // field.
        AccountFragment fragment = new AccountFragment();
        fragment.mainActivity = mainActivity;
        Bundle bundle = new Bundle();
        bundle.putString(ARGUMENT_KEY, key);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // With no arguments, argumentValue stays null. With arguments but no key, it falls back to
        // "LoanFragment".
        if (getArguments() != null) {
            argumentValue = getArguments().getString(ARGUMENT_KEY, "LoanFragment");
        }
        // The arguments are read before view creation is handed to the base class.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void initViewsAndData() {

        servicePhoneView = findView(R.id.account_service_phone_tv);

        refreshLayout = findView(R.id.fragment_account_swipe);
        // The spinner's start and end offsets are in pixels: it appears from 100 and rests at 250.
        refreshLayout.setProgressViewOffset(false, 100, 250);
        refreshLayout.setColorSchemeResources(R.color.colorAccent, R.color.colorPrimary, R.color.colorPrimaryDark);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadUserInfo();
            }
        });

        scrollView = findView(R.id.fragment_account_scrollview);
        if (scrollView != null) {
            // Pull-to-refresh works only while the scroll view is at its top. At scrollY 0 the
            // swipe layout is enabled; at scrollY 40 it is disabled, so a downward drag scrolls
            // the content instead of refreshing.
            scrollView.getViewTreeObserver().addOnScrollChangedListener(
                    new ViewTreeObserver.OnScrollChangedListener() {
                        @Override
                        public void onScrollChanged() {
                            boolean enable = scrollView.getScrollY() == 0;
                            refreshLayout.setEnabled(enable);
                        }
                    });
        }

        findView(R.id.account_my_loan).setOnClickListener(this);
        findView(R.id.account_requirement_book).setOnClickListener(this);
        findView(R.id.account_about).setOnClickListener(this);
        findView(R.id.account_feedback).setOnClickListener(this);
        findView(R.id.account_setting).setOnClickListener(this);
        findView(R.id.account_vip).setOnClickListener(this);
        findView(R.id.account_invite).setOnClickListener(this);

        // The avatar view is registered here for clicks and looked up again just below for image
        // loading.
        findView(R.id.fragment_account_userhead).setOnClickListener(this);

        findView(R.id.account_service_phone_label_tv).setOnClickListener(this);

        userHeadView = findView(R.id.fragment_account_userhead);
        userNameView = findView(R.id.fragment_account_name);

        // isPrepared becomes true only after every view field is bound, so lazyLoad can never
        // reach refreshLayout or the text views while they are null.
        isPrepared = true;
        lazyLoad();
    }

    private boolean isPrepared = false;

    @Override
    protected void lazyLoad() {
        Logger.d("AccountFragment lazyLoad,isPrepared:" + isPrepared + ",isVisible:" + isVisible);

        // Both flags are needed: visibility alone can be true before initViewsAndData has bound
        // the views.
        if (isPrepared && isVisible) {
            // Marks the fragment as loaded through the base class before the request starts.
            setLoaded(true);
            loadUserInfo();
        }
    }

    /** 服务热线 */
    private TextView servicePhoneView;

    /** 外层ScrollView */
    private ScrollView scrollView;

    /** 顶层下拉刷新 */
    private SwipeRefreshLayout refreshLayout;

    private ImageView userHeadView;
    private TextView userNameView;

    /**
     * 从服务器获取用户信息
     */
    private void loadUserInfo() {
        // While logged in, the spinner is shown for pull-to-refresh and lazy loads; each callback below
        // turns it off.
        refreshLayout.setRefreshing(UserSession.isLoggedIn());
        // The second argument is passed as null. Results come back only through the
        // BalanceCallback.
        AppUpdater.refreshUserData(new AppUpdater.BalanceCallback() {
            @Override
            public void onSuccess() {
                // The spinner is stopped before the result is checked, so a lost session still
                // clears it.
                if (refreshLayout != null) {
                    refreshLayout.setRefreshing(false);
                }
                // A successful refresh with no current user is treated as an expired login. The
                // dialog's button opens LoginActivity with code 1100, and the result triggers
                // lazyLoad again.
                if (MyApplication.currentUser == null) {
                    showMessageDialog("登录状态失效!请重新登录!", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startActivityForResult(new Intent(getActivity(), LoginActivity.class), 1100);
                        }
                    }, false);
                } else {
                    Logger.d("头像:" + MyApplication.currentUser.getHeadUrl());

                    String headUrl = MyApplication.currentUser.getHeadUrl();
                    // If the avatar URL is missing or fails to load, the default logo drawable is
                    // shown.
                    ImageLoader.loadImageWithErrorRes(getActivity(), headUrl, userHeadView,
                            R.drawable.ic_logo_default);

                    userNameView.setText(MyApplication.currentUser.getName());
                }
            }

            @Override
            public void onFailure(String errorInfo) {
                if (refreshLayout != null) {
                    refreshLayout.setRefreshing(false);
                }

                // This uses the two-argument overload, unlike the success path, which passes an
                // extra false.
                showMessageDialog(errorInfo, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivityForResult(new Intent(getActivity(),
                                LoginActivity.class), 1100);
                    }
                });
            }
        }, null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This runs for every returning activity, whatever the request code. It reloads the
        // profile only if the fragment is still prepared and visible.
        lazyLoad();
    }

    @Override
    public void onClick(View v) {

        // One Intent is shared by the cases that call setClass. The other cases build their own
        // Intent.
        Intent intent = new Intent();

        switch (v.getId()) {

            case R.id.account_about:
                intent.setClass(getActivity(), WebViewActivity.class);
                intent.putExtra("url", "https://www.lender.example/member/html/about");
                startActivityForResult(intent, 1100);
                break;

            case R.id.account_feedback:
                startActivityForResult(new Intent(getActivity(), FeedbackActivity.class), 1100);
                break;

            case R.id.account_invite:
                // Inviting needs a login. Otherwise the session token is appended as the token
                // query parameter of the web page URL.
                if (!UserSession.isLoggedIn()) {
                    showMessageDialog("请先登录!", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startActivityForResult(new Intent(getActivity(), LoginActivity.class), 1100);
                        }
                    });
                } else {
                    String webUrl = "https://www.lender.example/member/index/myInvitation?token=" + UserSession.getToken();

                    intent.setClass(getActivity(), WebViewActivity.class);
                    intent.putExtra("url", webUrl);
                    startActivityForResult(intent, 1100);
                }
                break;

            case R.id.account_my_loan:
                startActivityForResult(new Intent(getActivity(), MyLoanActivity.class), 1100);
                break;

            case R.id.account_requirement_book:
                if (mainActivity != null) {
                    // Switches the host activity to the tab at index 2 instead of starting a new
                    // screen.
                    mainActivity.selectTab(2);
                }
                break;

            case R.id.account_service_phone_label_tv:
                // Dashes are stripped from the shown number before it is handed to openDialer, e.g.
                // "400-123-4567" becomes "4001234567".
                String phoneNum = getInputText(servicePhoneView).replace("-", "");
                AppUtils.openDialer(getActivity(), phoneNum);
                break;

            case R.id.account_setting:
                startActivityForResult(new Intent(getActivity(), SettingActivity.class), 1100);
                break;

            case R.id.account_vip:
                startActivityForResult(new Intent(getActivity(), MyVipActivity.class), 1100);
                break;

            case R.id.fragment_account_userhead:
                startActivityForResult(new Intent(getActivity(), SettingChangeHeadActivity.class), 1100);
                break;

            default:
                break;
        }
    }
}
