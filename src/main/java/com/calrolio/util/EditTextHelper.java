/*
 * Static helpers that wire listeners onto an EditText: a focus-driven background colour on another
 * view, a clear button that shows only while there is text, an icon that toggles password masking,
 * and decimal entry capped at two digits after the point. setFocusHighlight and bindDecimalInput
 * both call setOnFocusChangeListener, so using both on one EditText keeps only the listener set
 * last.
 */
package com.calrolio.util;

import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

public class EditTextHelper {

    public static void setFocusHighlight(
            final int focusColor,
            final int unFocusColor,
            final EditText editText,
            final View targetView){
        // The colour is applied only on focus changes, so targetView keeps its layout background
        // until the first change.
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                if(hasFocus)
                {
                    targetView.setBackgroundColor(focusColor);
                }
                else
                {
                    targetView.setBackgroundColor(unFocusColor);
                }
            }
        });
    }

    public static void bindClearButton(final EditText editText,final View clearButton){
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Visibility follows the text only after an edit, so the button starts in whatever
                // state the layout gives it.
                if (TextUtils.isEmpty(s)) {
                    clearButton.setVisibility(View.GONE);
                } else {
                    clearButton.setVisibility(View.VISIBLE);
                }
            }
        });
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing fires afterTextChanged with empty text, which hides the button.
                editText.setText("");
            }
        });
    }

    public static void bindPasswordToggle(
            final EditText editText,final ImageView imageView,
            final int showIconRes, final int hideIconRes){
        editText.setTransformationMethod(PasswordTransformationMethod.getInstance());//设置初始为隐藏密码状态
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                // The current transformation method is the only state kept: masked text becomes
                // visible and shows showIconRes, anything else becomes masked and shows
                // hideIconRes. The icon stays as the layout set it until the first click.
                if(editText.getTransformationMethod() instanceof PasswordTransformationMethod) {
                    imageView.setImageResource(showIconRes);
                    editText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }else {
                    imageView.setImageResource(hideIconRes);
                    editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                // Swapping the transformation method can move the caret, so it is put back at the
                // end whenever there is text.
                Editable etable = editText.getText();
                if(!TextUtils.isEmpty(etable)){
                    Selection.setSelection(etable, etable.length());
                }
            }
        });
    }

    public static void bindDecimalInput(final EditText editText){
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // On losing focus a trailing point is trimmed, e.g. "12." becomes "12".
                if (!hasFocus) {
                    String amountBuffer = editText.getText().toString();
                    if(amountBuffer.endsWith(".")){
                        amountBuffer = amountBuffer.substring(0,amountBuffer.length()-1);
                        editText.setText(amountBuffer);
                    }

                }
            }
        });
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    Editable etable = editText.getText();

                    /* 保证小数点后面有两位 */
                    if(!TextUtils.isEmpty(etable)){
                        int len = etable.length();
                        // Only the first '.' is considered.
                        int pointPos = etable.toString().indexOf(".");
                        if(pointPos != -1){
                            /* 如果第一个输入的是‘.’,则变成 0. */
                             if(pointPos == 0){
                                // setText re-enters this watcher, so the nested call checks the
                                // new text, e.g. ".5" becomes "0.5" with the caret at its end.
                                editText.setText("0"+etable);
                                editText.setSelection(editText.getText().length());
                             }

                        // More than two digits after the point removes the text's final character,
                        // e.g. "1.234" becomes "1.23". setText again re-runs the watcher on the
                        // shortened text.
                        if(etable.toString().substring(pointPos+1).length()>2){
                            etable.delete(len-1,len);
                            editText.setText(etable);
                            editText.setSelection(editText.getText().length());
                        }
                        }
                    }
                } catch (Exception e) {
                    // Any exception in the check is logged and swallowed, leaving the text as it
                    // is.
                    com.orhanobut.logger.Logger.d("输入框删除小数点后两位抛出异常 exception:"+e.getMessage());
                }
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }
}
