/*
 * Decides for each touch gesture whether the pull-to-refresh parent may take its events. A gesture
 * counts as horizontal once it has moved past the touch slop and further sideways than vertically,
 * and from then until it ends all interception is declined.
 */
package com.calrolio.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * Leaves horizontal swipes to the children and lets the
 * {@link SwipeRefreshLayout} intercept vertical ones.
 */
public class VpSwipeRefreshLayout extends SwipeRefreshLayout {

    private float downX, downY;
    private final int touchSlop;
    /**
     * Set on the first qualifying move and cleared on down, up and cancel, so it lasts for one
     * gesture.
     */
    private boolean horizontalSwipe;

    public VpSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Scaled slop in pixels for this display, below which sideways movement is not treated as
        // a swipe.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                downY = ev.getY();
                downX = ev.getX();
                horizontalSwipe = false;
                break;
            }

            //被父控件抢断事件处理
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                horizontalSwipe = false;
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if (!horizontalSwipe) {
                    final float yDiff = Math.abs(ev.getY() - downY);
                    final float xDiff = Math.abs(ev.getX() - downX);
                    //Xdiff>touchslop 否则容易误判
                    if (xDiff > touchSlop && xDiff > yDiff) {
                        // Leave horizontal swipes to the children and skip any further
                        // interception checks until the gesture ends.
                        horizontalSwipe = true;
                        return false;
                    }
                } else {
                    return false;
                }
                break;
            }
            default:
                break;
        }
        // Down, up, cancel and moves not yet classed as horizontal all reach SwipeRefreshLayout's
        // own vertical-drag check.
        return super.onInterceptTouchEvent(ev);
    }

}
