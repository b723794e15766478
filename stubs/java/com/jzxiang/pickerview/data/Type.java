/*
 * Stand-in for com.jzxiang.pickerview.data.Type of the TimePickerDialog library (not served here).
 * Written from the project's NeedInfoActivity.
 */
package com.jzxiang.pickerview.data;

/** Which wheels the picker shows. */
public enum Type {
    /** A year, a month and a day wheel. */
    YEAR_MONTH_DAY
}
