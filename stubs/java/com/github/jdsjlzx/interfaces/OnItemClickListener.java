/*
 * Stand-in for com.github.jdsjlzx.interfaces.OnItemClickListener of the LRecyclerView library (not served
 * here). Written from the project's list screens.
 */
package com.github.jdsjlzx.interfaces;

import android.view.View;

/**
 * A tap on a row of the wrapped adapter. {@code position} indexes the wrapped adapter's own rows:
 * the header views and the refresh header are not counted.
 */
public interface OnItemClickListener {
    void onItemClick(View view, int position);
}
