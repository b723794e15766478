/*
 * Receives soft keyboard height updates and hides, in pixels.
 */
package com.calrolio.view.adjustsizeview;

public interface KeyboardHeightListener {

    void onKeyboardHeightChanged(int keyBoardHeightPx);

    void onKeyboardHidden(int keyBoardHeightPx);
}
