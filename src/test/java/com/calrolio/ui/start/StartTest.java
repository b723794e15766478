/*
 * Follows two launches. On the first, the splash screen opens the guide, and a tap on the guide's
 * last page opens main and finishes the guide. On the next launch, the splash screen goes straight
 * to main. The helper reads the class of each activity started, in the order they were started.
 */
package com.calrolio.ui.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;

import com.calrolio.R;
import com.calrolio.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private String nextStarted() {
        Application app = RuntimeEnvironment.getApplication();
        // getNextStartedActivity takes the oldest recorded start off Robolectric's queue, so
        // successive calls see the launches in order.
        Intent intent = shadowOf(app).getNextStartedActivity();
        return intent.getComponent().getClassName();
    }

    @Test
    public void firstRunShowsTheGuideWhoseLastPageOpensMainAndTheNextRunGoesStraightToMain() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertEquals(GuideActivity.class.getName(), nextStarted());

        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        ViewPager pager = guide.findViewById(R.id.guide_viewpager);
        assertEquals(4, pager.getAdapter().getCount());
        pager.setCurrentItem(3, false);
        // Jumps without animation to index 3, the last of the 4 pages, then sends an up event at
        // (10, 10) as the tap on it.
        pager.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        assertEquals(MainActivity.class.getName(), nextStarted());
        assertTrue(guide.isFinishing());

        Robolectric.buildActivity(SplashActivity.class).setup();
        assertEquals(MainActivity.class.getName(), nextStarted());
    }
}
