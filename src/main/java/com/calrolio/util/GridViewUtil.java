/*
 * Sets a GridView's height to the number of rows times a fixed row height, with the column count
 * taken as three.
 */
package com.calrolio.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;

public class GridViewUtil {
    public static void setGridViewHeight(GridView gridView,final int tagItemHeight) {
        ListAdapter listAdapter = gridView.getAdapter();
        if (listAdapter == null) {
            return;
        }
        //列数 = 3
        int totalHeight = 0;

        // There is one step per row of three, i.e. rows = ceil(count / 3): 7 items step at 0, 3
        // and 6, giving 3 x tagItemHeight. No items gives height 0.
        for (int i = 0,len = listAdapter.getCount(); i < len; i=i+3) { // listAdapter.getCount()返回数据项的数目
            totalHeight = totalHeight+ tagItemHeight;
        }
        gridView.measure(View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(
                0, View.MeasureSpec.UNSPECIFIED));
        ViewGroup.LayoutParams params = gridView.getLayoutParams();
        // 设置GridView高度
        params.height = totalHeight;
        gridView.setLayoutParams(params);
    }
}
