/*
 * Makes ListViews show all rows at full height instead of scrolling: onMeasure passes a
 * near-unbounded AT_MOST height, and setHegiht sums row heights into any ListView's layout params.
 */
package com.calrolio.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView that measures itself at the full height of all its items.
 */
public class FixedHeightListView extends ListView {


    public FixedHeightListView(Context context) {
        super(context);
    }

    public FixedHeightListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FixedHeightListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Integer.MAX_VALUE >> 2 is the largest value the MeasureSpec size bits hold, so with
        // AT_MOST the ListView measures every row and takes their total height.
        int heightMeasureSpecFixed = MeasureSpec.makeMeasureSpec(
                Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, heightMeasureSpecFixed);
    }

    public static void setHegiht(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter != null) {
            int totalHeight = 0;
            for (int i = 0; i < adapter.getCount(); i++) {
                View v = adapter.getView(i, null, listView);
                v.measure(0, 0);
                totalHeight += v.getMeasuredHeight();
            }
            ViewGroup.LayoutParams params = listView.getLayoutParams();
            // The list must already have layout params. Dividers sit only between rows, so three
            // 100 px rows with 2 px dividers give 300 + 4 = 304, and an empty adapter gives 0.
            params.height = totalHeight
                    + (listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1));
            listView.setLayoutParams(params);
        }
    }
}
