/*
 * Hosts one WebView screen with a title bar, progress bar, pull-to-refresh and an error page;
 * subclasses supply the starting URL, the title and URL interception. initViewsAndData finds the
 * views, lets the subclass set initialUrl and pageTitle in initSubclassData, configures the
 * WebView and then loads the first page. Each explicit load and each page start runs syncCookies,
 * which clears the cookie store and sets a token cookie only for the listed hosts. Each page start
 * arms a timeout thread that, through a weakly held Handler, swaps the WebView for the error page
 * when nothing has rendered. Network errors other than SSL handshakes and HTTP errors on the main
 * page also lead to showError.
 */
package com.calrolio.view.webview;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.orhanobut.logger.Logger;
import com.calrolio.R;
import com.calrolio.base.BaseActivity;
import com.calrolio.ui.user.UserSession;
import com.calrolio.view.WebView4Scroll;

import java.io.File;
import java.lang.ref.WeakReference;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BaseWebActivity extends BaseActivity implements View.OnClickListener {
    /** The hosts of the app's own server, as its code names them: the token cookie goes to these alone. */
    private static final List<String> OWN_HOSTS = Arrays.asList("www.loanapp.example", "www.service.example",
            "www.lender.example", "www.sample-lender.example", "www.loanportal.example",
            "www.lendinghub.example", "www.loanhub.example", "www.app-backend.example");

    public static final String EXTRA_URL = "url";

    /**
     * Public so subclasses can drive the page directly; assigned in initViews and destroyed in
     * onDestroy.
     */
    public WebView4Scroll webView;
    public SwipeRefreshLayout swipeRefreshLayout;
    public ImageView backButton;
    public TextView titleText;
    /**
     * Title-bar close action: it finishes the activity in one tap and is visible only while the
     * WebView has back history.
     */
    public TextView closeText;

    /**
     * Set by the subclass in initSubclassData; when it is empty, no page is loaded at start.
     */
    public String initialUrl;
    /**
     * Fixed title from the subclass; it is shown at start and preferred over cached page titles in
     * onPageFinished.
     */
    public String pageTitle;
    /**
     * Last URL requested or started; onReceivedHttpError compares against it so that only
     * main-page failures, not subresources, show the error page.
     */
    public String currentUrl;

    /**
     * When true, titles reported by the page no longer replace the title bar text.
     */
    public boolean customTitle = false;

    /** 默认 5s 超时 */
    private long timeoutMillis = 5000L;
    /**
     * Timer for the current page only: each page start cancels the previous one before creating
     * its own.
     */
    private PageLoadTimer loadTimer;
    public static final int TIMEOUT_MESSAGE = 0;
    /**
     * Created on the activity's thread during construction, so timeout messages are handled on the
     * UI thread.
     */
    private ActivityHandler handler = new ActivityHandler(this);
    /**
     * Becomes true once a title has been shown from the page or the cache; after that,
     * onPageFinished stops consulting urlTitles.
     */
    private boolean titleResolved;
    /**
     * Page titles keyed by the WebView URL at the moment each title arrived.
     */
    private Map<String, Object> urlTitles = new HashMap<>();
    private LinearLayout errorPage;
    /**
     * Guards showError and hideError so repeated calls do not repeat stopLoading or the visibility
     * changes.
     */
    private boolean errorShown = false;
    private ProgressBar progressBar;

    /**
     * Read by PageLoadTimer when its thread starts sleeping, so a new value applies from the next
     * page start.
     */
    public void setTimeoutMillis(long timeoutMillis) {
        this.timeoutMillis = timeoutMillis;
    }

    @Override
    public void configureLayout() {
        layoutId = R.layout.activity_base_web;
        hasTitleBar = true;
    }

    @Override
    public void initViewsAndData() {
        // Order matters: the views must exist before the WebView is configured and loaded, and the
        // listeners attach to title bar views found in initViews.
        initViews();
        initWebView();
        setListeners();
    }

    public void initViews() {
        //init Title
        backButton = (ImageView) findViewById(R.id.titlebar_left_img);
        backButton.setVisibility(View.VISIBLE);
        closeText = (TextView) findViewById(R.id.titlebar_right_tv);
        closeText.setVisibility(View.INVISIBLE);
        closeText.setText("");
        titleText = (TextView) findViewById(R.id.titlebar_center_tv);

        //init Content
        progressBar = (ProgressBar) findView(R.id.act_base_webview_progress);
        swipeRefreshLayout = (SwipeRefreshLayout)findView(R.id.webview_refresh_layout);
        // Moves the refresh spinner so it starts at 100 px and ends at 200 px from the top instead
        // of its default position.
        swipeRefreshLayout.setProgressViewOffset(false, 100, 200);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorAccent, R.color.colorPrimary, R.color.colorPrimaryDark);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override public void onRefresh() {
                // The error page is hidden before reloading so that a successful reload is not
                // left covered by it.
                hideError();
                webView.reload();
            }
        });
        webView = (WebView4Scroll) findView(R.id.act_base_webview);
        webView.setRefreshLayout(swipeRefreshLayout);
    }

    public void initWebView() {
        // Subclass hooks run first so that initialUrl and pageTitle are set before they are read
        // below.
        this.initSubclassData();
        this.initSubclassViews();

        configureWebSettings();

        if (!TextUtils.isEmpty(pageTitle)) {
            titleText.setText(pageTitle);
        }

        /* 加载初始页面 */
        if (!TextUtils.isEmpty(initialUrl)) {
            // Goes through loadUrl so the token cookie is in place before the first request.
            loadUrl(webView, initialUrl);
        } else {
            showToast("");
        }
    }
    public void setListeners() {
        backButton.setOnClickListener(this);
        closeText.setOnClickListener(this);
    }

    private void configureWebSettings() {
        WebSettings settings = webView.getSettings();

        settings.setJavaScriptEnabled(true);
        // 访问assets和res中的文件
        settings.setAllowContentAccess(true);

        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
        settings.setUseWideViewPort(false);
        // 访问文件file:///的url
        settings.setAllowFileAccess(true);
        // 不使用缓存，只从网络上取数据。
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        // 设置 H5 缓存
        settings.setAppCacheEnabled(true);
        // 设置数据存储
        settings.setDomStorageEnabled(true);
        // 设置数据库存储
        settings.setDatabaseEnabled(true);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            // Blocks http subresources on https pages from Lollipop on, where this mode can be
            // set.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        /* ----- 设置 client ----- */
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean result;
                // A subclass returning true has handled the URL itself, so the WebView must not
                // load it.
                if (shouldOverrideUrl(webView, url)) {
                    result = true;
                } else {
                    Logger.d("BaseWebActivity shouldOverrideUrlLoading---->url:" + url);
                    WebView.HitTestResult hitTestResult = view.getHitTestResult();
                    // Recorded before loading so that later HTTP errors on this URL count as
                    // main-page failures.
                    currentUrl = url;
                    // With no hit-test result, the URL is loaded through loadUrl, which syncs
                    // cookies first, and true stops the WebView loading it a second time;
                    // otherwise false lets the WebView load it on its own.
                    if (!TextUtils.isEmpty(url) && hitTestResult == null) {
                        loadUrl(webView, url);
                        result = true;
                    } else {
                        result = false;
                    }
                }
                return result;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // A new navigation cancels the previous page's timeout so that it cannot fire for
                // this page.
                if (loadTimer != null) {
                    loadTimer.cancel();
                }
                currentUrl = url;
                Logger.d("BaseWebActivity onPageStarted---->url:" + url);
                loadTimer = new PageLoadTimer();
                loadTimer.start();
                // Cookies are re-synced on every page start, which also covers loads not made
                // through loadUrl, such as reload and back navigation.
                syncCookies(url);
                // With the default shouldHandlePageStart returning true, the superclass call is
                // skipped; a subclass returning false restores it.
                if (!shouldHandlePageStart(view, url)) {
                    super.onPageStarted(view, url, favicon);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Falls back to the title cached for this URL only until a title has been
                // resolved; a fixed pageTitle wins over the cached one.
                if (!titleResolved && urlTitles.get(url) != null) {
                    if (TextUtils.isEmpty(pageTitle)) {
                        titleText.setText(urlTitles.get(url).toString());
                    }
                    else {
                        titleText.setText(pageTitle);
                    }
                    titleResolved = true;
                }

                // Finishing stops the timeout from reporting this page, even if it finished with
                // no content.
                if (loadTimer != null) {
                    loadTimer.cancel();
                }

                // The close action appears only when going back would stay inside the WebView,
                // because back already finishes the activity otherwise.
                if (webView.canGoBack()) {
                    closeText.setVisibility(View.VISIBLE);
                } else {
                    closeText.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Logger.d("" + description);
                Logger.d("Webview onReceivedError errorCode:" + errorCode);
                // SSL handshake failures are left to onReceivedSslError, which cancels them; all
                // other errors swap in the error page.
                if (errorCode != ERROR_FAILED_SSL_HANDSHAKE) {
                    hideLoading();
                    showError();
                }

                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                Logger.d("Webview shouldInterceptRequest url:" + url);
                // Favicon requests get a PNG response with no stream, so nothing is fetched for
                // them; every other request returns null and loads normally.
                if (url.toLowerCase().contains("/favicon.ico")) {
                    try {
                        return new WebResourceResponse("image/png", null, null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                return null;
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                // WebResourceRequest.getUrl needs Lollipop, so older versions only reach the
                // superclass call.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Logger.d("Webview onReceivedError request url:" + request.getUrl());
                    Logger.d("Webview onReceivedError targetUrl url:" + currentUrl);
                    Logger.d("Webview onReceivedError response msg:" + errorResponse.getReasonPhrase());
                    Logger.d("Webview onReceivedError response code:" + errorResponse.getStatusCode());
                    // Only an error on the URL being shown switches to the error page; failing
                    // images or scripts leave the page as it is.
                    if (currentUrl.equals(request.getUrl().toString())) {
                        Logger.d("Webview onReceivedError WebView url:" + view.getUrl());
                        hideLoading();
                        showError();
                    }
                }
                super.onReceivedHttpError(view, request, errorResponse);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                Logger.d("Webview onReceivedSslError:" + (null != error ? error.toString() : "null"));
                // 证书校验失败时不继续加载
                handler.cancel();
            }
        });

        /* ------- 设置 chromeClient ----------- */
        WebChromeClient chromeClient = new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Keeps the WebView scrolled to the top on every progress update, including the
                // final 100.
                webView.scrollTo(0, 0);
                // At 100 the bar and the refresh spinner are hidden; a lower value shows the bar
                // at that progress, so 40 fills it to 40.
                if (newProgress == 100) {
                    hideLoading();
                } else {
                    updateProgress(newProgress);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);

                // Titles containing html or a question mark are skipped and the current text
                // stays; an accepted title is cached under the current URL for onPageFinished.
                if (!customTitle && !TextUtils.isEmpty(title) && !title.contains("html")
                        && !title.contains("?")) {
                    titleText.setText(title);
                    if (webView.getUrl() != null) {
                        urlTitles.put(webView.getUrl(), title);
                    }
                    titleResolved = true;
                }
            }
        };

        webView.setWebChromeClient(chromeClient);

    }

    /* -------------------error handle -------------------- */
    /** 创建错误页面 */
    protected void createErrorPage() {
        // Built and attached only once; later calls reuse the same view.
        if (errorPage == null) {
            errorPage = (LinearLayout) View.inflate(this, R.layout.webview_error_page, null);
            errorPage.setVisibility(LinearLayout.GONE);
            // 重新加载页面
            ((Button) errorPage.findViewById(R.id.btn_reload)).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Posted, so it runs on a later pass of the UI loop; hideError below runs
                    // first and hides the error page at once.
                    webView.post(new Runnable() {
                        @Override public void run() {
                            // Reloads whatever URL the WebView holds, then makes the WebView
                            // visible again, undoing what showError hid.
                            loadUrl(webView, webView.getUrl());
                            webView.setVisibility(View.VISIBLE);
                        }
                    });
                    hideError();
                }
            });
            // Setting a listener, even a null one, makes the page clickable, so taps on it are
            // consumed and do not fall through to views beneath.
            errorPage.setOnClickListener(null);
            // 将错误页面添加到父布局
            LinearLayout parentPanel = (LinearLayout) webView.getParent();
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            parentPanel.addView(errorPage, parentPanel.getChildCount(), layoutParams);
        }
    }

    /** 显示错误页面 */
    protected void showError() {
        try {
            // Only the first call acts while the page is shown: loading is stopped and the WebView
            // hidden before the error page appears.
            if (!errorShown) {
                createErrorPage();
                webView.stopLoading();
                webView.setVisibility(View.GONE);

                errorPage.setVisibility(View.VISIBLE);
                errorShown = true;
            }
        } catch (Exception ex) {
            Logger.d("WebView Exception:" + ex.getMessage());

            // If building or showing the page throws, a dialog offers the same reload through the
            // first listener or leaving the screen through the second.
            widget.dialog.DialogHelper.showDialog(getContext(), "", "", "", "", new View.OnClickListener() {
                @Override public void onClick(View v) {
                    webView.post(new Runnable() {
                        @Override public void run() {
                            webView.setVisibility(View.VISIBLE);
                            loadUrl(webView, webView.getUrl());
                        }
                    });

                    hideError();

                }
            }, new View.OnClickListener() {
                @Override public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    /** 隐藏错误页面 */
    protected void hideError() {
        // Does nothing unless the page is shown; it hides only the error page and leaves the
        // WebView's visibility unchanged.
        if (errorShown) {
            createErrorPage();
            errorPage.setVisibility(View.GONE);
            errorShown = false;
        }
    }

    @Override
    public void onBackPressed() {
        Logger.d("");
        // Back first walks the WebView history and updates the close action for the new position;
        // it leaves the screen only when no history is left.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            currentUrl = webView.getUrl();
            if (this.webView.canGoBack()) {
                closeText.setVisibility(View.VISIBLE);
            } else {
                closeText.setVisibility(View.INVISIBLE);
            }
        } else {
            finish();
        }
    }

    public void loadUrl(WebView webView, String url) {
        // Empty or null URLs are ignored; cookies are synced before loading so that the first
        // request carries them.
        if (!TextUtils.isEmpty(url)) {
            currentUrl = url;
            syncCookies(url);
            webView.loadUrl(url);
        }
    }

    /**
     * Hook for subclasses; returning true skips the WebViewClient superclass call in
     * onPageStarted.
     */
    public boolean shouldHandlePageStart(WebView webView, String url) {
        return true;
    }

    public void updateProgress(int progress) {
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setProgress(progress);
    }

    public void hideLoading() {
        // Also ends the pull-to-refresh spinner, so a finished or failed load clears both
        // indicators.
        swipeRefreshLayout.setRefreshing(false);
        progressBar.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        // Passing the current time as the cutoff removes every cache file last modified before
        // now, as far as each delete succeeds.
        deleteExpiredFiles(getContext().getCacheDir(), System.currentTimeMillis());
        // The pending timer is cancelled so that it posts nothing to a destroyed WebView.
        if (loadTimer != null) {
            loadTimer.cancel();
        }
        if (webView != null) {
            webView.stopLoading();
            // Loading is stopped and the WebView detached from its parent before destroy is
            // called.
            ViewGroup viewGroup = (ViewGroup) webView.getParent();
            if (viewGroup != null) {
                viewGroup.removeView(webView);
            }
            webView.removeAllViews();
            webView.destroy();
        }
        super.onDestroy();
    }

    /**
     * Walks dir recursively, deletes files and directories last modified before the cutoff
     * timestamp and returns how many deletions succeeded.
     */
    private int deleteExpiredFiles(File dir, long EXPIRE_TIME) {
        int result = 0;
        try {
            if (dir != null && dir.isDirectory()) {
                File[] files = dir.listFiles();
                for (File file : files) {

                    // Children are handled first so a directory may already be empty when its own
                    // delete is tried; a failed delete is simply not counted.
                    if (file.isDirectory()) {
                        result += deleteExpiredFiles(file, EXPIRE_TIME);
                    }

                    if (file.lastModified() < EXPIRE_TIME) {
                        boolean isDeleted = file.delete();
                        if (isDeleted) {
                            result++;
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return result;
    }

    @Override
    public void onClick(View v) {
        // The back image acts like the system back key; the close text leaves at once, whatever
        // the history.
        switch (v.getId()) {
            case R.id.titlebar_left_img:
                this.onBackPressed();
                break;
            case R.id.titlebar_right_tv:
                this.finish();
                break;
        }
    }

    /**
     * Returning true means the subclass handled the URL and the WebView must not load it.
     */
    public abstract boolean shouldOverrideUrl(WebView webView, String url);
    /**
     * Runs before the first load, so initialUrl and pageTitle must be set here.
     */
    public abstract void initSubclassData();
    /**
     * Runs after initSubclassData and before the settings and the first load.
     */
    public abstract void initSubclassViews();

    /**
     * Sleeps for timeoutMillis off the UI thread, then, unless cancelled, posts a check that
     * reports a timeout only when the page is below 100 percent and has no content height.
     */
    private class PageLoadTimer extends Thread {
        private boolean running = true;

        /**
         * Only clears the flag; the thread keeps sleeping and skips the post when it wakes.
         */
        void cancel() {
            running = false;
        }

        @Override
        public void run() {
            try {
                Thread.sleep(timeoutMillis);
                if (running && webView != null) {
                    webView.post(new Runnable() {
                        @Override public void run() {
                            // Checked again on the UI thread, because the page may have finished
                            // or drawn content between the wake-up and this run.
                            if (handler != null && webView != null
                                    && webView.getProgress() < 100
                                    && webView.getContentHeight() == 0) {
                                handler.sendEmptyMessage(TIMEOUT_MESSAGE);
                            }
                        }
                    });
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Static and holding only a weak reference, so queued timeout messages do not keep a finished
     * activity from being collected.
     */
    private static class ActivityHandler extends Handler {
        private WeakReference<Context> activityRef;

        ActivityHandler(Context context) {
            activityRef = new WeakReference<>(context);
        }

        @Override
        public void handleMessage(Message msg) {
            // The cast assumes the context is a BaseWebActivity, which holds because the field
            // initializer passes this.
            BaseWebActivity activity = (BaseWebActivity) activityRef.get();
            if (activity != null) {
                switch (msg.what) {
                    case TIMEOUT_MESSAGE:
                        activity.hideLoading();
                        activity.showError();
                        break;
                    default:
                        break;
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
    /**
     * Replaces the whole cookie store with one cookie for the URL's origin: the token for listed
     * hosts, otherwise an empty value.
     */
    private void syncCookies(String url) {
        CookieManager cookieManager = CookieManager.getInstance();
        // Before Lollipop the sync manager must exist before sync is called at the end.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && getContext() != null) {
            CookieSyncManager.createInstance(getContext());
        }

        cookieManager.acceptCookie();
        cookieManager.setAcceptCookie(true);

        String cookieString ="";
        String token = UserSession.getToken();
        if(!TextUtils.isEmpty(token) && OWN_HOSTS.contains(Uri.parse(url).getHost())) {
            cookieString = "token=" + token + "";
        }
        // Only a masked marker is logged, never the token itself.
        Logger.d("url:"+url+",追加token的cookieString:" + (TextUtils.isEmpty(token) ? "" : "token=***"));
        // Clearing runs before setting, so cookies from earlier pages or other hosts do not
        // survive a load.
        cookieManager.removeAllCookie();
        cookieManager.removeSessionCookie();

        String origin = getOrigin(url);
        // The cookie is set for scheme and host only, so it applies to every path of that origin.
        cookieManager.setCookie(origin, cookieString);

        // Persists the change: CookieSyncManager before Lollipop, flush from Lollipop on.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.getInstance().sync();
        } else {
            CookieManager.getInstance().flush();
        }

    }
    /**
     * @param url:需要同步cookie的url全路径
     * @return 协议及域名
     * */
    public static String getOrigin(String url) {
        try {
            URI uri = new URI(url);
            url = uri.getScheme() + "://" + uri.getHost();
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        return url;
    }
}
