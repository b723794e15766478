/*
 * Forces the soft keyboard up for a view and at once hides it again through the view's window
 * token; a null view does nothing.
 */
package com.calrolio.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class KeyboardUtil {
    public static void resetSoftInput(Activity activity,View view) {
        if(view != null) {
            InputMethodManager imm = (InputMethodManager)activity.getSystemService( Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
            imm.hideSoftInputFromWindow(view.getWindowToken(),0);
        }
    }
}
