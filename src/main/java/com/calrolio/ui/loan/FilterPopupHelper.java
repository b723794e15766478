/*
 * Keeps one shared dropdown popup for filter panels, with the window and the current listener held
 * in static fields. showPopup builds the window on its first call (full width, focusable,
 * touchable outside, with a mask). On every call it swaps in new content and a new listener.
 * showDropDown then anchors the window under a view, and release drops both statics. showDropDown
 * does nothing until showPopup has run, and it reports onPrepare before each show.
 */
package com.calrolio.ui.loan;

import android.app.Activity;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.orhanobut.logger.Logger;
import com.calrolio.R;
import widget.popup.CustomPopupWindow;

public class FilterPopupHelper {

    public interface FilterPopupListener {

        void onPrepare();

        void onDismissed();
    }

    /**
     * Set by showPopup and read by showDropDown to call onPrepare; release clears it.
     */
    private static FilterPopupListener listener;

    public static CustomPopupWindow popupWindow;

    public static CustomPopupWindow showPopup(Activity aty, View popView, final FilterPopupListener filterListener) {

        // The popup window is created once and reused with new content, until release
        if (null == popupWindow) {

            popupWindow = new CustomPopupWindow(popView,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);

            popupWindow.setFocusable(true);
            popupWindow.setBackgroundDrawable(ContextCompat.getDrawable(aty, R.drawable.white));
            popupWindow.setAnimationStyle(R.style.loan_popupwindow_anim);
            popupWindow.setOutsideTouchable(true);
            // Returning false lets every touch go on to the window's normal handling, so touches
            // outside still dismiss it.
            popupWindow.setTouchInterceptor(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    return false;
                }
            });
            popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

            popupWindow.setMaskHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            popupWindow.setMaskColor(Color.parseColor("#a0000000"));
            popupWindow.initMask();
        }
        popupWindow.setContentView(popView);
        listener = filterListener;
        // Replaced on each call, so only the latest caller's filterListener hears onDismissed.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (null != filterListener)
                    filterListener.onDismissed();
            }
        });

        return popupWindow;
    }

    /**
     * Lets go of the window and the listener, which hold the views of the screen that is closing.
     * The next showPopup creates a window for the screen that calls it.
     */
    public static void release() {
        popupWindow = null;
        listener = null;
    }

    public static void showDropDown(View v, int xOff, int yOff) {

        try {

            if (null != popupWindow) {

                // Dismissing first lets a second call move the window to a new anchor. That
                // dismiss fires the current onDismissed before onPrepare runs.
                if (popupWindow.isShowing())
                    popupWindow.dismiss();
                if (null != listener)
                    listener.onPrepare();
                popupWindow.showAsDropDown(v, xOff, yOff);
            }
        } catch (Exception e) {

            Logger.d("筛选框showAsDropDown抛出异常:" + e.getMessage());
        }
    }
}
