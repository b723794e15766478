/*
 * Stores and reports whether the soft keyboard is currently shown.
 */
package com.calrolio.view.adjustsizeview;

public interface SoftKeyboardStateListener {
    boolean isSoftKeyboardVisible();
    void setSoftkeyBoardVisiableStatus(boolean visiableStatus);
}
