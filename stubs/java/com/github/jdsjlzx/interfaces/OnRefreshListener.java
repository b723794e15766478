/*
 * Stand-in for com.github.jdsjlzx.interfaces.OnRefreshListener of the LRecyclerView library (not served
 * here). Written from the project's list screens.
 */
package com.github.jdsjlzx.interfaces;

/**
 * Told when the list starts a refresh: the user pulled the header past its height and let go, or
 * {@code LRecyclerView.refresh()} was called. The listener ends it with {@code refreshComplete}.
 */
public interface OnRefreshListener {
    void onRefresh();
}
