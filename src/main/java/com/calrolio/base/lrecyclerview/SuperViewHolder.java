/*
 * Caches child-view lookups per id for one item view. The first findView call for an id searches
 * the hierarchy, and later calls return the stored view. The cast to T is unchecked, so a wrong
 * type fails at the caller.
 */
package com.calrolio.base.lrecyclerview;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;

public class SuperViewHolder extends RecyclerView.ViewHolder {

    private SparseArray<View> views = new SparseArray<>();

    SuperViewHolder(View itemView) {
        super(itemView);
    }

    public <T extends View> T findView(int id) {
        View v = views.get(id);
        // A missing id stores null, which reads back as a miss, so the search repeats on every
        // call.
        if (v == null) {
            v = itemView.findViewById(id);
            views.put(id, v);
        }
        return (T)v;
    }

    public View getItemView() {
        return itemView;
    }
}
