package com.calrolio.view.adjustsizeview;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.WindowInsets;
import android.widget.LinearLayout;

/**
 * 去除左、上、右三个边的系统窗口缩进，只保留底部缩进。
 * 同时记录软键盘是否弹起，配合KeyboardScrollHelper使用。
 */
public class AdjustSizeLinearLayout extends LinearLayout implements SoftKeyboardStateListener {

    /**
     * 0 -> left
     * 1 -> top
     * 2 -> right
     * 3 -> bottom
     */
    private int[] windowInsets = new int[4];
    /**
     * Written by KeyboardScrollHelper through SoftKeyboardStateListener.
     */
    private boolean softKeyboardVisible=false;
    /**
     * Constructor used when instantiating views programmatically, not used
     * when parsing from layout XML
     * @param context context
     */
    public AdjustSizeLinearLayout(Context context) {
        super(context);
    }

    /**
     * Constructor used by Android to instantiate view
     * @param context context
     * @param attrs attributes provided to the view
     */
    public AdjustSizeLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param context context
     * @param attrs attributes provided to the view
     * @param defStyle style from the theme attribute to apply onto the view
     */
    public AdjustSizeLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * @param context context
     * @param attrs attributes provided to the view
     * @param defStyle style from the theme attribute to apply onto the view
     * @param layoutRes default style resource
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public AdjustSizeLinearLayout(Context context, AttributeSet attrs, int defStyle, int layoutRes) {
        super(context, attrs, defStyle, layoutRes);
    }

    /**
     * On KitKat and above, stores the left, top and right insets and clears them
     * before passing the insets on.
     * @param insets window insets
     */
    @Override
    protected final boolean fitSystemWindows(Rect insets) {
        // Below KitKat, the insets pass through unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

            windowInsets[0] = insets.left;
            windowInsets[1] = insets.top;
            windowInsets[2] = insets.right;
            insets.left = 0;
            insets.top = 0;
            insets.right = 0;//the bottom inset is kept
        }
        // The base view consumes what remains. With fitsSystemWindows set, only the bottom inset
        // becomes padding.
        return super.fitSystemWindows(insets);
    }

    /**
     * On API 20 and above, stores the left, top and right insets and passes
     * only the bottom inset on.
     * @param insets window insets
     */
    @Override
    public final WindowInsets onApplyWindowInsets(WindowInsets insets) {
        // Below API 20, the insets are returned as given and super is not called.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            windowInsets[0] = insets.getSystemWindowInsetLeft();
            windowInsets[1] = insets.getSystemWindowInsetTop();
            windowInsets[2] = insets.getSystemWindowInsetRight();
            // Only the bottom system window inset remains for the base view to apply.
            insets = insets.replaceSystemWindowInsets(0, 0, 0, insets.getSystemWindowInsetBottom());
            insets = super.onApplyWindowInsets(insets);
        }
        return insets;
    }

    @Override
    public boolean isSoftKeyboardVisible() {
        return softKeyboardVisible;
    }

    @Override
    public void setSoftkeyBoardVisiableStatus(boolean visiableStatus) {
        softKeyboardVisible=visiableStatus;
    }
}
