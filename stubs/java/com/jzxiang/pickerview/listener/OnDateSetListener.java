/*
 * Stand-in for com.jzxiang.pickerview.listener.OnDateSetListener of the TimePickerDialog library (not
 * served here). Written from the project's NeedInfoActivity.
 */
package com.jzxiang.pickerview.listener;

import com.jzxiang.pickerview.TimePickerDialog;

/** Gets the picked time, in milliseconds, when the user confirms the dialog. */
public interface OnDateSetListener {
    void onDateSet(TimePickerDialog timePickerView, long millseconds);
}
