/*
 * Disables a TextView, shows the remaining whole seconds on it once per second, then re-enables it
 * and sets the finish text.
 */
package com.calrolio.util;

import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * 倒计时
 */

public class CountdownHelper {
    /**
     * 开始倒计时
     * @param textView 显示剩余秒数的控件,倒计时期间不可用
     * @param delay 倒计时秒数
     * @param finishedText 结束后显示的文字
     */
    public static void startCountdown(final TextView textView, int delay, final String finishedText) {
        textView.setEnabled(false);
        // The total is delay * 1000 milliseconds computed in int; onTick truncates by integer
        // division, so 4999 ms left shows 4.
        new CountDownTimer(delay * 1000, 1000) {

            public void onTick(long millisUntilFinished) {
                textView.setText(millisUntilFinished / 1000 + "");
            }

            public void onFinish() {
                textView.setEnabled(true);
                textView.setText(finishedText);
            }
        }.start();
    }
}
