/*
 * Two-option toggle made of a left and a right label, with one boolean recording which side is
 * chosen, true meaning left. Construction inflates the layout, reads the labels and initial side
 * from XML attributes, and wires clicks. Every setSelect and selectByText variant ends in
 * setSelect(boolean), which swaps colors and backgrounds; only a user click also calls the
 * SwitchListener.
 */
package com.calrolio.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrolio.R;

public class SwitchButton extends LinearLayout {
    private TextView leftTextView;
    private TextView rightTextView;

    //default
    private String leftText = "左";
    private String rightText = "右";
    /**
     * True means the left label is chosen; replaced by the XML attribute during init whenever the
     * styled attributes are read.
     */
    private boolean selected = true;
    /**
     * Kept for the ContextCompat color lookups in setSelect.
     */
    private Context context;

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public SwitchButton(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(final Context context, AttributeSet attrs) {
        this.context = context;

        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.layout_switch_button, this, true);

        leftTextView = (TextView) findViewById(R.id.switch_left_tv);
        rightTextView = (TextView) findViewById(R.id.switch_right_tv);

        // Attribute indices: 0 is the initial selection (default false, left unchosen), 1 is the
        // left text, 2 is the right text. When the array is returned, the selection default above is
        // always overwritten, and a text only when the attribute is given.
        TypedArray attrsArray = context.obtainStyledAttributes(attrs, R.styleable.SwitchButton);
        if (attrsArray != null) {
            this.selected = attrsArray.getBoolean(R.styleable.SwitchButton_sbLeftSelected, false);
            this.rightText = attrsArray.hasValue(R.styleable.SwitchButton_sbRightText) ? attrsArray.getString(R.styleable.SwitchButton_sbRightText) : rightText;
            this.leftText = attrsArray.hasValue(R.styleable.SwitchButton_sbLeftText) ? attrsArray.getString(R.styleable.SwitchButton_sbLeftText) : leftText;
            // Texts and selection are copied into fields before recycle, since the array must not
            // be used after it.
            attrsArray.recycle();
        }
        // An empty text leaves whatever the inflated layout shows, while the field keeps the empty
        // value that getSelectedText returns.
        if (!TextUtils.isEmpty(leftText)) {
            leftTextView.setText(leftText);
        }
        if (!TextUtils.isEmpty(rightText)) {
            rightTextView.setText(rightText);
        }
        // Clicks notify the listener even when the tapped side was already chosen.
        leftTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selected = true;
                setSelect(selected);
                if (switchListener != null) {
                    switchListener.onSwitched(selected);
                }
            }
        });
        rightTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selected = false;
                setSelect(selected);
                if (switchListener != null) {
                    switchListener.onSwitched(selected);
                }
            }
        });
        //作为默认
        setSelect(selected);
    }

    /**
     * 0 chooses the right side and any other value the left, matching getSelectedIndex (left 1,
     * right 0).
     */
    public void setSelect(int selectIndex) {
        if (selectIndex == 0) {
            setSelect(false);
        } else {
            setSelect(true);
        }
    }

    /**
     * The left text is checked first, so if both labels are equal the left side wins; a null or
     * unmatched text falls back to defaultSelect.
     */
    public void selectByText(String text, boolean defaultSelect) {
        if (leftText.equals(text)) {
            setSelect(true);
        } else if (rightText.equals(text)) {
            setSelect(false);
        } else {
            setSelect(defaultSelect);
        }
    }

    /**
     * Updates only the field and the styling and never calls the SwitchListener, so programmatic
     * changes stay silent.
     */
    public void setSelect(boolean selected) {
        this.selected = selected;

        // The chosen side gets the title color and a selected background, the other side the
        // yellow color and a normal background.
        if (this.selected) {
            //左侧选中
            leftTextView.setTextColor(ContextCompat.getColor(context, R.color.black_font_title_color));
            leftTextView.setBackgroundResource(R.drawable.shape_left_selected);

            rightTextView.setTextColor(ContextCompat.getColor(context, R.color.theme_yellow_end));
            rightTextView.setBackgroundResource(R.drawable.shape_right_normal);
        } else {
            //右侧选中
            leftTextView.setTextColor(ContextCompat.getColor(context, R.color.theme_yellow_end));
            leftTextView.setBackgroundResource(R.drawable.shape_left_normal);

            rightTextView.setTextColor(ContextCompat.getColor(context, R.color.black_font_title_color));
            rightTextView.setBackgroundResource(R.drawable.shape_right_selected);
        }
    }


    /**
     * Unmatched text selects the left side.
     */
    public void setSelect(String text) {
        selectByText(text, true);
    }

    public void setSwitchListener(SwitchListener switchListener) {
        this.switchListener = switchListener;
    }

    public String getSelectedText() {
        return selected ? leftText : rightText;
    }

    public int getSelectedIndex() {
        return selected ? 1 : 0;
    }

    public boolean isLeftSelected() {
        return selected;
    }

    /**
     * Null until setSwitchListener is called; both click handlers check for that.
     */
    private SwitchListener switchListener;

    public interface SwitchListener {
        void onSwitched(boolean left);
    }


}
