/*
 * Stand-in for com.github.jdsjlzx.interfaces.OnLoadMoreListener of the LRecyclerView library (not served
 * here). Written from the project's list screens.
 */
package com.github.jdsjlzx.interfaces;

/**
 * Told when the list stops scrolling with its last row shown and more rows may exist. The listener
 * ends the load with {@code refreshComplete} or {@code setNoMore(true)}.
 */
public interface OnLoadMoreListener {
    void onLoadMore();
}
