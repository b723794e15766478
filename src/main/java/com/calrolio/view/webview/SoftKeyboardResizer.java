/*
 * Shrinks the activity's content view to the visible window area while the soft keyboard is open
 * and restores full height when it closes, recalculating on every global layout. attach must run
 * after the content is set, because the constructor takes the first child of the content frame.
 * The registered listener holds the instance, so no reference needs keeping.
 */
package com.calrolio.view.webview;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

public class SoftKeyboardResizer {

    public static void attach(Activity activity) {
        new SoftKeyboardResizer(activity);
    }

    private View contentView;

    /**
     * Starts at 0, so the first layout always applies a height.
     */
    private int lastVisibleHeight;

    private FrameLayout.LayoutParams contentParams;

    private SoftKeyboardResizer(Activity activity) {

        FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);

        contentView = content.getChildAt(0);

        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {

                adjustContentHeight();

            }

        });

        contentParams = (FrameLayout.LayoutParams) contentView.getLayoutParams();

    }

    private void adjustContentHeight() {

        int visibleHeight = computeVisibleHeight();

        // Acting only on a change matters because requestLayout triggers another global layout,
        // which would otherwise repeat the work without end.
        if (visibleHeight != lastVisibleHeight) {

            int rootHeight = contentView.getRootView().getHeight();

            int keyboardHeight = rootHeight - visibleHeight;

            // A hidden area larger than a quarter of the root counts as the keyboard: root 2000
            // and visible 1200 give 800 > 500, so the content becomes 1200 tall.
            if (keyboardHeight > rootHeight / 4) {

                contentParams.height = rootHeight - keyboardHeight;

            } else {

                contentParams.height = rootHeight;

            }

            contentView.requestLayout();

            lastVisibleHeight = visibleHeight;

        }

    }

    private int computeVisibleHeight() {

        Rect rect = new Rect();

        contentView.getWindowVisibleDisplayFrame(rect);

        // From Marshmallow the frame bottom is used as measured from the top of the window;
        // earlier versions subtract the frame's top.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return rect.bottom;
        } else {
            return rect.bottom - rect.top;
        }

    }

}
