/*
 * Shows options in a dialog pinned to the bottom of the screen. newInstance copies the items and
 * stores the layout, title and current label; onCreateView inflates the layout and fills a
 * single-choice list with the item names. onStart then sizes the window. A tap passes the
 * OptionItem at the tapped position to the listener.
 */
package com.calrolio.view;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.calrolio.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 底部选项弹框: lists the options under a title, with the current choice checked. A tap on an item
 * is reported to the listener; the caller dismisses the dialog.
 */
public class BottomOptionDialog extends DialogFragment {
    /**
     * The dialog's own copy of the caller's items, so later changes to the caller's list do not
     * reach the dialog. List positions index into it.
     */
    private List<OptionItem> items = new ArrayList<>();
    private int layoutRes;
    private String title;
    private String selectedLabel;
    private OnOptionSelectListener listener;

    /**
     * A null items list gives an empty list. layoutRes must contain the title, selected-label and
     * list views that onCreateView looks up by id.
     */
    public static BottomOptionDialog newInstance(List<OptionItem> items, int layoutRes, String title, String selectedLabel) {
        BottomOptionDialog dialog = new BottomOptionDialog();
        if (items != null) {
            dialog.items.addAll(items);
        }
        dialog.layoutRes = layoutRes;
        dialog.title = title;
        dialog.selectedLabel = selectedLabel;
        return dialog;
    }

    public void setOnOptionSelectListener(OnOptionSelectListener listener) {
        this.listener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (getDialog() != null) {
            // The layout draws its own title, so the window title bar is removed. The feature
            // request must come before the dialog content is set, which happens after onCreateView
            // returns.
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        View root = inflater.inflate(layoutRes, container, false);
        ((TextView) root.findViewById(R.id.option_dialog_title_tv)).setText(title);
        TextView selectedView = root.findViewById(R.id.option_dialog_selected_tv);
        selectedView.setText(selectedLabel);
        // An empty or null label hides this line instead of leaving a blank row.
        selectedView.setVisibility(TextUtils.isEmpty(selectedLabel) ? View.GONE : View.VISIBLE);

        List<String> names = new ArrayList<>();
        // Index of the first item whose name equals the label, or -1 when none does. For example,
        // label "B" over the names A, B, B gives 1.
        int selectedIndex = -1;
        for (int i = 0; i < items.size(); i++) {
            names.add(items.get(i).getName());
            // The selectedIndex < 0 test keeps the first match when names repeat.
            if (selectedIndex < 0 && !TextUtils.isEmpty(selectedLabel) && selectedLabel.equals(items.get(i).getName())) {
                selectedIndex = i;
            }
        }
        ListView listView = root.findViewById(R.id.option_dialog_list_lv);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_single_choice, names));
        if (selectedIndex >= 0) {
            listView.setItemChecked(selectedIndex, true);
            // Scrolls the list so the checked row is in view when the list is longer than the
            // screen.
            listView.setSelection(selectedIndex);
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    // names was built in the same order as items, so the list position is also the
                    // index into items.
                    listener.onOptionSelected(items.get(position));
                }
            }
        });
        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Shown as a sheet along the bottom edge, as wide as the screen.
        if (getDialog() != null && getDialog().getWindow() != null) {
            Window window = getDialog().getWindow();
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * 选项: name is shown, value is sent to the server.
     */
    public static class OptionItem {
        private String name;
        private String value;

        public OptionItem(String name, String value) {
            this.name = name;
            this.value = value;
        }

        public String getName() {
            return name;
        }

        public String getValue() {
            return value;
        }
    }

    public interface OnOptionSelectListener {
        void onOptionSelected(OptionItem item);
    }
}
