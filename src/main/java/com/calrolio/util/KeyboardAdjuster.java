/*
 * Keeps the activity's content view sized to the window's visible area, so it shrinks when
 * something such as the soft keyboard covers the bottom. install attaches a global layout listener
 * to the first child of the content frame; on each layout pass where the visible height changed,
 * adjustLayout rewrites that child's layout height and requests a new layout. The listener holds
 * the instance, so callers need not keep a reference.
 */
package com.calrolio.util;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * Adjusts the content view height when the visible window area changes
 */

public class KeyboardAdjuster {

    public static void install(Activity activity) {
        new KeyboardAdjuster(activity);
    }

    private View contentView;
    private FrameLayout.LayoutParams layoutParams;
    private int previousHeight;

    private KeyboardAdjuster(Activity activity) {
        // getChildAt(0) needs the content frame to have a child already, so install must run after
        // the content view is set.
        FrameLayout contentViewGroup = (FrameLayout) activity.findViewById(android.R.id.content);
        contentView = contentViewGroup.getChildAt(0);

        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                adjustLayout();
            }
        });

        // Read after registering the listener, which only fires on a later layout pass.
        layoutParams = (FrameLayout.LayoutParams) contentView.getLayoutParams();
    }

    private void adjustLayout() {

        //Gets the visible height
        int currentHeight = getVisibleHeight();
        // previousHeight starts at 0, so the first pass with a nonzero height always adjusts;
        // equal heights skip the work, which keeps requestLayout from looping.
        if (currentHeight != previousHeight) {
            int rootHeight = contentView.getRootView().getHeight();

            Rect rect = new Rect();

            //Gets the viewable area
            contentView.getWindowVisibleDisplayFrame(rect);
            int heightDiff;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // e.g. root 1920 and top 60 give 1800; a visible bottom of 1000 is 800 short, more
                // than 1800 / 4 = 450, so the view takes height 1000, while a bottom of 1860
                // leaves it at 1800.
                heightDiff = rootHeight - rect.top * 2;
            } else {
                heightDiff = rootHeight - rect.top;
            }

            //Perhaps the soft keyboard is exposed, reducing the viewable area of the window
            if (heightDiff - currentHeight > heightDiff / 4) {
                layoutParams.height = currentHeight;
            } else {
                layoutParams.height = heightDiff;
            }
            contentView.requestLayout();

            previousHeight = currentHeight;
        }
    }

    /**
     * calculate the height of screen height which visible to user
     */
    private int getVisibleHeight() {
        Rect rect = new Rect();
        contentView.getWindowVisibleDisplayFrame(rect);
        int height;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // From KitKat on the bottom edge itself is used, counting the strip above rect.top;
            // earlier versions subtract top.
            height = rect.bottom;
        } else {
            height = rect.bottom - rect.top;
        }
        return height;
    }
}
