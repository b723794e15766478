/*
 * Shows a linked two- or three-level picker as an AlertDialog of NumberPicker wheels. setPicker
 * stores the lists and setSelectOptions stores the starting indexes. show builds fresh wheels and
 * fills each from the list chosen by the wheels to its left; with linkage on, it refills the
 * wheels to the right whenever a wheel turns. OK runs onConfirm, which skips empty levels and
 * saves the chosen indexes as the next starting point.
 */
package com.calrolio.view.pickerview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.ArrayList;
import java.util.List;

/**
 * 联动选择器: a dialog of two or three wheels (e.g. province, city, district). The second list is
 * indexed by the first wheel's choice and the third by the first two. Items are shown with
 * toString(); OK reports the chosen indexes (the third is 0 with two levels).
 */
public class OptionPicker<T> {
    private final Context context;
    private ArrayList<T> options1Items;
    private ArrayList<ArrayList<T>> options2Items;
    private ArrayList<ArrayList<ArrayList<T>>> options3Items;
    /**
     * When false, the wheels to the right are filled once when the dialog shows and are not
     * refilled when an earlier wheel turns.
     */
    private boolean linkage;
    private String title;
    private boolean cyclic1, cyclic2, cyclic3;
    /**
     * Starting indexes used by show; fill replaces an out-of-range value with 0. onConfirm
     * overwrites them, so the next show opens at the last confirmed choice.
     */
    private int option1, option2, option3;
    private OnOptionsSelectListener onOptionsSelectListener;

    /**
     * Created anew by every show; onConfirm and the listeners read the wheels from the latest
     * show.
     */
    private NumberPicker wheel1, wheel2, wheel3;

    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int options2, int options3);
    }

    public OptionPicker(Context context) {
        this.context = context;
    }

    public void setPicker(ArrayList<T> options1Items, ArrayList<ArrayList<T>> options2Items, boolean linkage) {
        setPicker(options1Items, options2Items, null, linkage);
    }

    public void setPicker(ArrayList<T> options1Items, ArrayList<ArrayList<T>> options2Items,
                          ArrayList<ArrayList<ArrayList<T>>> options3Items, boolean linkage) {
        // The lists are kept, not copied: the wheels are filled from them each time the picker shows.
        this.options1Items = options1Items;
        this.options2Items = options2Items;
        this.options3Items = options3Items;
        this.linkage = linkage;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setCyclic(boolean cyclic1, boolean cyclic2, boolean cyclic3) {
        this.cyclic1 = cyclic1;
        this.cyclic2 = cyclic2;
        this.cyclic3 = cyclic3;
    }

    public void setSelectOptions(int option1, int option2) {
        setSelectOptions(option1, option2, 0);
    }

    public void setSelectOptions(int option1, int option2, int option3) {
        this.option1 = option1;
        this.option2 = option2;
        this.option3 = option3;
    }

    public void setOnOptionsSelectListener(OnOptionsSelectListener onOptionsSelectListener) {
        this.onOptionsSelectListener = onOptionsSelectListener;
    }

    public void show() {
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.HORIZONTAL);
        content.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);

        wheel1 = newWheel();
        wheel2 = newWheel();
        content.addView(wheel1, params);
        content.addView(wheel2, params);
        // Reset on every show, so a non-null wheel3, which the listeners and onConfirm test, means
        // the current lists have a third level.
        wheel3 = null;
        if (options3Items != null) {
            wheel3 = newWheel();
            content.addView(wheel3, params);
        }

        fill(wheel1, options1Items, option1, cyclic1);
        // Filled after wheel1, so the second list follows the index wheel1 actually shows. That
        // index is 0 when option1 was out of range.
        fill(wheel2, childrenOf(options2Items, wheel1.getValue()), option2, cyclic2);
        if (wheel3 != null) {
            // The third list is looked up by wheel1's index into options3Items, then by wheel2's
            // index inside that: indexes 2 and 1 give options3Items.get(2).get(1).
            fill(wheel3, childrenOf(childrenOf(options3Items, wheel1.getValue()), wheel2.getValue()), option3, cyclic3);
        }
        if (linkage) {
            wheel1.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    // Turning the first wheel resets the second and third wheels to their first
                    // item, because the old index may not exist in the new list.
                    fill(wheel2, childrenOf(options2Items, newVal), 0, cyclic2);
                    if (wheel3 != null) {
                        // Uses index 0 within the new first choice, matching the second wheel that
                        // was just reset to 0.
                        fill(wheel3, childrenOf(childrenOf(options3Items, newVal), 0), 0, cyclic3);
                    }
                }
            });
            wheel2.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    if (wheel3 != null) {
                        // Only the third wheel depends on the second, so a two-level picker does
                        // nothing here.
                        fill(wheel3, childrenOf(childrenOf(options3Items, wheel1.getValue()), newVal), 0, cyclic3);
                    }
                }
            });
        }

        new AlertDialog.Builder(context)
                .setTitle(title)
                .setView(content)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onConfirm();
                    }
                })
                .show();
    }

    private void onConfirm() {
        int index1 = wheel1.getValue();
        int index2 = wheel2.getValue();
        // With two levels, the third index is reported as 0.
        int index3 = wheel3 != null ? wheel3.getValue() : 0;
        // Nothing is reported when a wheel has no item to choose (e.g. the lists are still empty).
        if (size(options1Items) == 0 || size(childrenOf(options2Items, index1)) == 0
                || (wheel3 != null && size(childrenOf(childrenOf(options3Items, index1), index2)) == 0)) {
            return;
        }
        // Kept as the starting point for the next show.
        setSelectOptions(index1, index2, index3);
        if (onOptionsSelectListener != null) {
            onOptionsSelectListener.onOptionsSelect(index1, index2, index3);
        }
    }

    private NumberPicker newWheel() {
        NumberPicker wheel = new NumberPicker(context);
        // Keeps the wheel's inner text field from taking focus, so values are chosen by scrolling
        // and typing is not possible.
        wheel.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        return wheel;
    }

    private void fill(NumberPicker wheel, List<?> items, int selected, boolean cyclic) {
        int count = size(items);
        // Holds at least one label, because the wheel needs a non-empty range. An empty or null
        // list shows one blank row at index 0, which onConfirm then refuses.
        String[] labels = new String[Math.max(count, 1)];
        labels[0] = "";
        for (int i = 0; i < count; i++) {
            // String.valueOf shows the item's toString, or "null" for a null item.
            labels[i] = String.valueOf(items.get(i));
        }
        // The old labels are cleared first: NumberPicker rejects a range longer than its labels.
        wheel.setDisplayedValues(null);
        wheel.setMinValue(0);
        wheel.setMaxValue(labels.length - 1);
        wheel.setDisplayedValues(labels);
        // An out-of-range index, such as 5 in a list of 3, selects the first item instead.
        wheel.setValue(selected >= 0 && selected < labels.length ? selected : 0);
        wheel.setWrapSelectorWheel(cyclic);
    }

    private static <E> List<E> childrenOf(List<? extends List<E>> lists, int index) {
        // Gives null for a missing outer list or an index outside it; size and fill treat null as
        // empty.
        return lists != null && index >= 0 && index < lists.size() ? lists.get(index) : null;
    }

    private static int size(List<?> list) {
        return list == null ? 0 : list.size();
    }
}
