/*
 * Stand-in for com.github.jdsjlzx.ItemDecoration.DividerDecoration of the LRecyclerView library (not
 * served here). Written from the project's list screens, with only the members they call.
 */
package com.github.jdsjlzx.ItemDecoration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;

/**
 * A gap of the given height and colour below each row of a vertical list. Under an
 * {@link LRecyclerViewAdapter} only the wrapped adapter's rows get it, not the headers or the footer.
 * The padding leaves that much of the gap uncoloured at the left and right.
 */
public class DividerDecoration extends RecyclerView.ItemDecoration {
    private final int height;
    private final int padding;
    private final Paint paint = new Paint();

    private DividerDecoration(int height, int padding, int color) {
        this.height = height;
        this.padding = padding;
        paint.setColor(color);
    }

    private static boolean isRow(RecyclerView parent, View child) {
        int position = parent.getChildAdapterPosition(child);
        if (position == RecyclerView.NO_POSITION) {
            return false;
        }
        RecyclerView.Adapter adapter = parent.getAdapter();
        return !(adapter instanceof LRecyclerViewAdapter) || ((LRecyclerViewAdapter) adapter).isItemPosition(position);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (isRow(parent, view)) {
            outRect.set(0, 0, 0, height);
        } else {
            outRect.setEmpty();
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft() + padding;
        int right = parent.getWidth() - parent.getPaddingRight() - padding;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (isRow(parent, child)) {
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                int top = child.getBottom() + params.bottomMargin + Math.round(child.getTranslationY());
                c.drawRect(left, top, right, top + height, paint);
            }
        }
    }

    public static class Builder {
        private final Context context;
        private float height;
        private float padding;
        private int color;

        public Builder(Context context) {
            this.context = context;
        }

        /** In pixels. */
        public Builder setHeight(float height) {
            this.height = height;
            return this;
        }

        /** In pixels, at each side. */
        public Builder setPadding(float padding) {
            this.padding = padding;
            return this;
        }

        public Builder setColorResource(int colorResId) {
            this.color = ContextCompat.getColor(context, colorResId);
            return this;
        }

        public DividerDecoration build() {
            return new DividerDecoration(Math.round(height), Math.round(padding), color);
        }
    }
}
