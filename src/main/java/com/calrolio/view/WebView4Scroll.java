/*
 * WebView that keeps a linked SwipeRefreshLayout enabled only while the page is scrolled to the
 * very top, so a downward drag scrolls the page unless it is already there.
 */
package com.calrolio.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.webkit.WebView;

public class WebView4Scroll extends WebView {

    private SwipeRefreshLayout refreshLayout;

    public WebView4Scroll(Context context) {
        super(context);
    }



    public WebView4Scroll(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WebView4Scroll(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 设置刷新控件，解决向下滑动的滑动事件冲突
     */
    public void setRefreshLayout(SwipeRefreshLayout refreshLayout) {
        this.refreshLayout = refreshLayout;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Without a linked layout this does nothing; the enabled state changes only on scroll, not
        // when the layout is set.
        if (refreshLayout != null) {
            if (getScrollY() == 0) {
                refreshLayout.setEnabled(true);
            } else {
                refreshLayout.setEnabled(false);
            }
        }
    }

}
