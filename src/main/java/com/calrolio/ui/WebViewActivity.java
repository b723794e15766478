/*
 * Shows a web page whose URL and options come from intent extras. It turns specially formed links
 * into native actions: sharing, login, feedback, dialing, QQ chat, binding a bank card and
 * withdrawing. shouldOverrideUrl checks each URL against the known paths and schemes in order. It
 * returns true when it handled the link, or false to let the WebView load it. Bind-card and
 * withdraw screens return under request code 1115, which reloads the page. When back navigation is
 * disabled, pressing back refreshes user data and finishes with RESULT_CANCELED.
 */
package com.calrolio.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.orhanobut.logger.Logger;
import com.calrolio.util.AppUtils;
import com.calrolio.util.ShareHelper;
import com.calrolio.ui.account.BindCardActivity;
import com.calrolio.ui.account.FeedbackActivity;
import com.calrolio.ui.account.WithdrawActivity;
import com.calrolio.ui.user.AppUpdater;
import com.calrolio.ui.user.LoginActivity;
import com.calrolio.view.webview.BaseWebActivity;
import com.calrolio.view.webview.SoftKeyboardResizer;

/**
 * 加载web view
 * 在shouldOverrideUrl()中拦截特定链接并执行对应操作
 */
public class WebViewActivity extends BaseWebActivity {

    /**
     * These path markers are matched with contains(), so they can appear anywhere in a URL,
     * including its host or query.
     */
    private static final String OPEN_SHARE_PANEL_PATH = "/goto/openSharePanel";
    private static final String LOGIN_PATH = "/goto/login";
    private static final String FEEDBACK_PATH = "/goto/feedback";
    private static final String BIND_CARD_PATH = "/goto/bindCard";
    private static final String WITHDRAW_PATH = "/goto/withdraw";
    private static final String OPEN_QQ_PATH = "/goto/open_qq";
    private static final String CALL_PATH = "/goto/call";

    private boolean useTransfer = false;
    private boolean canGoBack = true;

    public static final String EXTRA_CAN_GO_BACK = "canGoBack";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SoftKeyboardResizer.attach(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 绑卡或提现返回后，重新加载页面
        if (requestCode == 1115) {
            hideError();
            swipeRefreshLayout.setRefreshing(true);
            webView.reload();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void initSubclassData() {
        // Reads the intent extras into the inherited initialUrl and customTitle fields. canGoBack
        // defaults to true when the extra is absent.
        initialUrl = getIntent().getStringExtra("url");
        customTitle = getIntent().getBooleanExtra("isFixedTitle", false);
        useTransfer = getIntent().getBooleanExtra("useTransfer", false);
        canGoBack = getIntent().getBooleanExtra(EXTRA_CAN_GO_BACK, true);
    }

    @Override
    public void initSubclassViews() {
        pageTitle = getIntent().getStringExtra("title");
    }

    @Override
    public boolean shouldOverrideUrl(WebView view, String url) {
        boolean shouldOverrideUrlLoading = true;

        Logger.d("jsInterface url:" + url);
        // Branch order matters: a URL matching several markers triggers only the first one listed.
        if (url.contains(OPEN_SHARE_PANEL_PATH)) {
            Uri uri = Uri.parse(url);
            String shareUrl = uri.getQueryParameter("shareUrl"); // 分享网址
            String shareContent = uri.getQueryParameter("shareContent"); //分享内容

            Logger.d("shareUrl:" + shareUrl);
            Logger.d("shareContent:" + shareContent);

            ShareHelper.shareWithDefaultListener(getContext(), shareUrl, shareContent);
        } else if (url.contains(LOGIN_PATH)) { // 需要登录
            // 触发登录事件
            startActivity(new Intent(getContext(), LoginActivity.class));
            // 重新加载初始网页
            view.loadUrl(initialUrl);
        } else if (url.contains(FEEDBACK_PATH)) { // 反馈意见
            startActivity(new Intent(getContext(), FeedbackActivity.class));
        } else if (url.startsWith("tel:")) {
            // Dashes are stripped before dialing; for example, "tel:010-1234" becomes
            // "tel:0101234".
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url.replace("-", "")));
            startActivity(intent);
        }  else if (url.contains(CALL_PATH)) {
            Uri uri = Uri.parse(url);
            String callUrl = uri.getQueryParameter("phone_num"); //电话号码
            AppUtils.openDialer(getContext(), callUrl.replace("-", ""));
        } else if (url.startsWith("mqqwpa://")) {
            // The QQ scheme is only launched when the QQ package is installed; otherwise a toast
            // explains why nothing happens.
            if (AppUtils.isPackageInstalled(getContext(), "com.tencent.mobileqq")) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
            } else {
                showToast("当前手机未安装QQ");
            }

        } else if (url.contains(OPEN_QQ_PATH)) {
            Uri uri = Uri.parse(url);
            String qqNum = uri.getQueryParameter("qq_num"); //qq号
            if (AppUtils.isPackageInstalled(getContext(), "com.tencent.mobileqq")) {
                AppUtils.openQqChat(getContext(), qqNum.trim());
            } else {
                showToast("当前手机未安装QQ");
            }
        } else if (url.contains(BIND_CARD_PATH)) {
            // Binding is not started directly: the user first confirms in a dialog, and only its
            // button opens BindCardActivity.
            showActionDialog("您还未绑定提现银行卡,请先绑卡!", "前去绑卡", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 前往绑定银行卡界面
                    startActivityForResult(new Intent(getContext(), BindCardActivity.class),
                            1115);
                }
            });
        } else if (url.contains(WITHDRAW_PATH)) { //去提现。
            // 前往提现界面
            startActivityForResult(new Intent(getContext(), WithdrawActivity.class), 1115);
        } else {
            // Unrecognised URLs fall through, so the WebView loads them itself.
            shouldOverrideUrlLoading = false;
        }

        return shouldOverrideUrlLoading;
    }

    @Override
    public void onBackPressed() {
        // With back navigation disabled, the page cannot step back. The activity reports a cancel
        // with an empty intent and refreshes user data before closing.
        if (!canGoBack) {
            setResult(RESULT_CANCELED, new Intent());
            new AppUpdater().reloadUserData();
            finish();
        } else {
            super.onBackPressed();
        }
    }
}
