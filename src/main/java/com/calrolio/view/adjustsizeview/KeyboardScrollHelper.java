/*
 * Keeps a chosen view above the soft keyboard by scrolling a ScrollView. adjustForKeyboard
 * registers a global layout listener on the SoftKeyboardStateListener, which must also be a
 * ViewGroup. On each layout it derives the keyboard height from the visible window frame, records
 * visibility on that listener, and calls an inner KeyboardHeightListener that scrolls up far
 * enough or restores the earlier scroll.
 */
package com.calrolio.view.adjustsizeview;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ScrollView;
import android.widget.Toast;

import com.orhanobut.logger.Logger;
import com.calrolio.util.AppUtils;

public class KeyboardScrollHelper {

    /**
     * 适配软键盘
     *
     * @param activity 调用该方法的Activity
     */
    public static void adjustForKeyboard(final Activity activity, final SoftKeyboardStateListener listener, final ScrollView scrollView, final View view) {
        // A dY of 0 scrolls just enough to put the view's bottom at the keyboard's top edge.
        adjustForKeyboard(activity, listener, scrollView, view, 0);
    }

    /**
     * 适配软键盘
     *
     * @param activity 调用该方法的Activity
     * @param dY       滚动的空间
     */
    public static void adjustForKeyboard(final Activity activity, final SoftKeyboardStateListener listener, final ScrollView scrollView, final View view, final int dY) {
        // One-element array so both anonymous callbacks can share and update the scroll position
        // read on the last height update.
        final int[] scrollY = {0};
        // Any null argument shows a toast and registers nothing.
        if (activity == null || listener == null || scrollView == null || view == null) {
            Toast.makeText(activity, "无效的null参数", Toast.LENGTH_SHORT).show();
            return;
        }

        final KeyboardHeightListener heightListener = new KeyboardHeightListener() {

            @Override
            public void onKeyboardHeightChanged(final int keyBoardHeightPx) {
                Logger.d("keyBoardHeightPx:" + keyBoardHeightPx);

                final int screenHeight = getScreenHeight(activity);
                Logger.d("screenHeight:" + screenHeight);

                final int[] location = new int[2];
                view.getLocationOnScreen(location);
                // Screen Y of the view's top; adding its height gives the lowest point that must
                // stay visible.
                int alwaysVisiableeViewPositionY = location[1];

                //表示在屏幕中的最低端可见位置Y位置
                alwaysVisiableeViewPositionY += getViewHeight(view);
                Logger.d("alwayVisiableeView Y position:" + alwaysVisiableeViewPositionY);

                // Saved on every height update so that onKeyboardHidden can return to it.
                scrollY[0] = scrollView.getScrollY();

                // Scrolls only when that point lies below screen height minus keyboard and dY. For
                // example, screen 1920, keyboard 800, dY 0 and bottom 1500: 1120 < 1500, so
                // offsetY is 380 and the view scrolls 380 px beyond its current position.
                if ((screenHeight - keyBoardHeightPx - dY) < alwaysVisiableeViewPositionY) {
                    //目标Y轴
                    final int offsetY = alwaysVisiableeViewPositionY + keyBoardHeightPx + dY - screenHeight;
                    Logger.d("offsetY:" + offsetY);
                    scrollView.scrollTo(0, offsetY + scrollY[0]);
                    Logger.d("sv currentY = " + scrollView.getScrollY());
                }
            }

            @Override
            public void onKeyboardHidden(int keyBoardHeightPx) {
                scrollView.scrollTo(0, scrollY[0]);
            }
        };
        // A listener that is not a ViewGroup gets no layout listener, so the call has no effect.
        if (listener instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) listener;
            ViewTreeObserver observer = group.getViewTreeObserver();
            observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    Rect r = new Rect();
                    ((ViewGroup) listener).getWindowVisibleDisplayFrame(r);

                    final int screenHeight = getScreenHeight(activity);
                    Logger.d("screenHeight = " + screenHeight);

                    int statusBarHeigt = getStatusBarHeight(activity);
                    Logger.d("statusBarHeight = " + statusBarHeigt);
                    // Keyboard height is the screen height minus the visible frame height and the
                    // status bar. For example, screen 1920, status bar 60 and frame 60..1120 give
                    // 800.
                    int keyboardheight = screenHeight - (r.bottom - r.top) - statusBarHeigt;

                    // Runs on every global layout. Each positive height marks the keyboard visible
                    // and re-runs the scroll check; the first layout without it restores the scroll.
                    Logger.d("keyboard height = " + keyboardheight);
                    if (keyboardheight > 0) {
                        listener.setSoftkeyBoardVisiableStatus(true);
                        heightListener.onKeyboardHeightChanged(keyboardheight);
                    } else {
                        if (listener.isSoftKeyboardVisible()) {
                            heightListener.onKeyboardHidden(keyboardheight);
                        }else{
                            // With no keyboard marked visible, a non-positive height still runs
                            // the height check, which then scrolls only if the view already
                            // extends below screen height minus dY.
                            heightListener.onKeyboardHeightChanged(keyboardheight);
                        }
                        listener.setSoftkeyBoardVisiableStatus(false);
                    }
                }
            });
        }
    }


    /**
     * 获取顶部状态栏高度
     *
     * @param ctx 上下文
     * @return 状态栏高度
     */
    public static int getStatusBarHeight(Context ctx) {
        Resources resources = ctx.getResources();
        int resouceId = resources.getIdentifier("status_bar_height",
                "dimen", "android");
        int result = resources.getDimensionPixelSize(resouceId);
        Log.v("dbw", "Status height:" + result);
        return result;
    }

    /**
     * 获取屏幕高度
     *
     * @return 屏幕高度
     */
    public static int getScreenHeight(Activity context) {
        // Writes into the shared AppUtils.displayMetrics, so each call overwrites it before
        // reading heightPixels.
        context.getWindowManager().getDefaultDisplay().getMetrics(AppUtils.displayMetrics);
        return AppUtils.displayMetrics.heightPixels;
    }

    /**
     * 获取某控件高度
     *
     * @return 控件高度
     */
    public static int getViewHeight(View v) {
        // Both specs are UNSPECIFIED, so the result is the view's unconstrained preferred height,
        // which can differ from its laid-out height.
        int w = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        v.measure(w, h);
        return v.getMeasuredHeight();
    }
}
