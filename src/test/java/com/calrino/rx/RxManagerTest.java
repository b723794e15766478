/*
 * Checks that RxManager.remove disposes the subscriptions added under a key, while a later add
 * under the same key stays live and receives its values.
 */
package com.calrino.rx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.processors.PublishProcessor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RxManagerTest {

    /**
     * Values delivered through onHandleSuccess, in arrival order.
     */
    private final List<String> results = new ArrayList<>();

    private BaseSubscriber<String> subscriber() {
        return new BaseSubscriber<String>(RuntimeEnvironment.getApplication()) {
            @Override
            protected void onHandleSuccess(String s) {
                results.add(s);
            }
        };
    }

    @Test
    public void requestAddedAfterTheScreenClosedOnceStillRuns() {
        // Any string serves as the key; the same one is used for both adds and the remove.
        String key = "com.calrolio.LoginActivity";
        PublishProcessor<String> first = PublishProcessor.create();
        RxManager.add(key, first.subscribeWith(subscriber()));
        RxManager.remove(key);

        PublishProcessor<String> second = PublishProcessor.create();
        RxManager.add(key, second.subscribeWith(subscriber()));
        first.onNext("first");
        second.onNext("second");

        // first emits only after the remove, so only second's value arrives.
        assertEquals("[second]", results.toString());
        // The remove must also have cancelled first's subscriber, leaving the processor with no
        // subscribers.
        assertTrue(!first.hasSubscribers());
    }
}
