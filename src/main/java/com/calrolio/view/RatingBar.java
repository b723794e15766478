/*
 * Builds a horizontal row of five star glyphs, each tagged with its 1-based rank. A tap stores
 * that rank as the score and recolours the row: orange up to the score, grey after it. The score
 * starts at five, so every star starts lit.
 */
package com.calrolio.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 评分星级: a row of tappable stars; tapping the n-th star sets the score to n.
 */
public class RatingBar extends LinearLayout implements View.OnClickListener {
    private static final int STAR_COUNT = 5;
    private static final int COLOR_ON = Color.parseColor("#FFA200");
    private static final int COLOR_OFF = Color.parseColor("#CCCCCC");
    /**
     * Number of lit stars, which setStar keeps within 0 to STAR_COUNT.
     */
    private int star = STAR_COUNT;

    public RatingBar(Context context) {
        this(context, null);
    }

    public RatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        for (int i = 0; i < STAR_COUNT; i++) {
            TextView starView = new TextView(context);
            starView.setText("\u2605");
            starView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
            starView.setPadding(4, 0, 4, 0);
            // The tag is the rank that onClick reads back, so the third star holds 3.
            starView.setTag(i + 1);
            starView.setOnClickListener(this);
            addView(starView);
        }
        refreshStars();
    }

    @Override
    public void onClick(View v) {
        setStar((Integer) v.getTag());
    }

    private void setStar(int star) {
        // The tags only run from 1 to 5, so the clamp only bounds the range: 7 would become 5 and
        // -1 would become 0.
        this.star = Math.max(0, Math.min(STAR_COUNT, star));
        refreshStars();
    }

    /**
     * @return 选中的星数
     */
    public int getStar() {
        return star;
    }

    private void refreshStars() {
        // Children before index star are lit. With a score of 3, children 0 to 2 are orange and 3
        // to 4 are grey.
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setTextColor(i < star ? COLOR_ON : COLOR_OFF);
        }
    }
}
