package com.calrolio.ui.requirementbook.base;

import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.orhanobut.logger.Logger;
import com.calrolio.R;
import com.calrolio.util.AppUtils;
import com.calrolio.base.BaseActivity;
import com.calrolio.ui.requirementbook.RequirementBookFragment;
import com.calrolio.view.BottomOptionDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 需求书-基本信息
 */
public abstract class BaseRequirementBookInfo extends BaseActivity {
    /**
     * Set by readIntentExtra, and null when the intent lacks the extra.
     */
    public String extraValue = "";
    private List<BottomOptionDialog.OptionItem> optionList = new ArrayList<>();
    private BottomOptionDialog optionDialog;

    public abstract void loadData();

    /**
     * Returns "" for a null view, blank text, or the placeholders "请选择" and "请填写", so a
     * placeholder is never read as a value.
     */
    public String getViewText(TextView textView) {
        if (textView == null) {
            return "";
        }
        String textValue = textView.getText().toString().trim();
        //如果要获取的TextView是EditText,那么当文字为空时,应该显示为""
        if (TextUtils.isEmpty(textValue) || "请选择".equals(textValue) || "请填写".equals(textValue)) {
            return "";
        }
        return textValue;
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppUtils.getNonSystemPackages(getContext());
    }

    public String readIntentExtra() {
        extraValue = getIntent().getStringExtra(RequirementBookFragment.COMMON_ID_KEY);
        return extraValue;
    }

    /**
     * 弹出option dialog
     */
    public void showOptionDialog(List<BottomOptionDialog.OptionItem> optionList, String subTitle, String title,
                                 final BottomOptionDialog.OnOptionSelectListener listener) {
        AppUtils.getNonSystemPackages(getContext());
        // The caller's items are copied into this field before the dialog is built.
        this.optionList.clear();
        this.optionList.addAll(optionList);

        optionDialog = BottomOptionDialog.newInstance(this.optionList, R.layout.layout_option_dialog, title, subTitle);
        optionDialog.setOnOptionSelectListener(new BottomOptionDialog.OnOptionSelectListener() {
            @Override
            public void onOptionSelected(BottomOptionDialog.OptionItem item) {
                // The dialog is dismissed before the caller's listener runs. With a null listener
                // it is only dismissed.
                optionDialog.dismiss();
                if (listener != null) {
                    listener.onOptionSelected(item);
                }
            }
        });
        optionDialog.show(getSupportFragmentManager(), "optionDialogFragment");
    }

    protected String getJsonString(JSONObject jsonObject, String key) {
        String value = jsonObject.optString(key, "");
        // optString gives "" for a missing key and "null" for a JSON null. Those, and "0", all
        // come back as "".
        if (!"0".equals(value) && !"null".equals(value) && value != null) {
            return value;
        }
        return "";
    }

    protected String getEditTextValue(EditText editText) {
        String value = editText.getText().toString();
        // Empty input becomes "0", which isUnselected and getOptionLabel treat as no value.
        return TextUtils.isEmpty(value) ? "0" : value;
    }

    protected void bindOptionView(JSONObject object, String optionKey,
                                  List<BottomOptionDialog.OptionItem> options, TextView textView) {
        // A missing key falls back to "请选择", which shows the placeholder label. The tag is set
        // only for a real selection and is otherwise left as it was.
        String selectedValue = object.optString(optionKey, "请选择");
        textView.setText(OptionConfig.getOptionLabel(options, selectedValue));
        if (!isUnselected(selectedValue)) {
            textView.setTag(selectedValue);
        }
    }

    protected void updateTextColor(TextView textView) {
        if (!"请选择".equals(textView.getText().toString())) {
            textView.setTextColor(ContextCompat.getColor(getContext(), R.color.black_font_title_color));
        } else {
            textView.setTextColor(ContextCompat.getColor(getContext(), R.color.black_font_hint_color));
        }
    }

    /**
     * A missing tag counts as "0". A non-String tag fails the cast and is also treated as "0".
     * With no targets the result is false.
     */
    protected boolean tagMatches(TextView textView, String... targets) {
        boolean found = false;
        String value = "0";
        try {
            value = (String) (textView.getTag() == null ? "0" : textView.getTag());
        } catch (Exception ex) {
            Logger.d("BaseRequirementBookInfo contain Exception:" + ex.getMessage());
        }
        for (int i = 0; i < targets.length; i++) {
            if (value.equals(targets[i])) {
                found = true;
                break;
            }
        }
        return found;
    }

    protected boolean isUnselected(String value) {
        return TextUtils.isEmpty(value) || "0".equals(value) || "请选择".equals(value);
    }
}
