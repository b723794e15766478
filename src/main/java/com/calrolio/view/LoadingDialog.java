/*
 * Progress dialog with a custom wrap-content layout whose text depends on a type code. The static
 * factories pick the theme, type, cancelability and, for text dialogs, a message. These are stored
 * in fields and only applied when onCreate runs at first show, through setupView.
 */
package com.calrolio.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.calrolio.R;

public class LoadingDialog extends ProgressDialog {
    public static final int TYPE_TEXT = 0;
    public static final int TYPE_UPLOAD_IMAGE = 1;
    public static final int TYPE_UPDATE_CONFIG = 2;
    private int currentType = TYPE_TEXT;
    private String message = "";
    private boolean cancelable = true;

    public LoadingDialog(Context context, int theme, int type, boolean cancelable) {
        super(context, theme);
        currentType = type;
        this.cancelable = cancelable;
    }

    public static LoadingDialog create(Context context, int type, boolean cancelable) {
        return new LoadingDialog(context, R.style.loading_dialog_background, type, cancelable);
    }

    public static LoadingDialog createOfType(Context context, int type) {
        return create(context, type, true);
    }

    public static LoadingDialog createDefault(Context context) {
        return create(context, TYPE_TEXT, true);
    }

    public static LoadingDialog createWithMessage(Context context, String message) {
        return create(context, TYPE_TEXT, true).setMessage(message);
    }

    public static LoadingDialog createWithMessage(Context context, String message, boolean cancelable) {
        return create(context, TYPE_TEXT, cancelable).setMessage(message);
    }

    /**
     * String overload used only by the factories; it just stores the text for setupView, so it has
     * no effect once the dialog has been created.
     */
    private LoadingDialog setMessage(String message) {
        this.message = message;
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate runs first so that the setContentView calls below replace the content it
        // builds.
        super.onCreate(savedInstanceState);
        setupView(getContext());
    }

    private void setupView(Context context) {
        setCancelable(cancelable);
        // The back key still cancels when cancelable is true, but a touch outside the dialog never
        // does.
        setCanceledOnTouchOutside(false);
        switch (currentType) {
            case TYPE_TEXT:
                setContentView(R.layout.layout_loading_dialog);
                TextView tvLoading = (TextView) findViewById(R.id.tv_load_dialog);
                tvLoading.setText(message);
                // An empty or null message hides the label rather than showing blank text.
                if (TextUtils.isEmpty(message)) {
                    tvLoading.setVisibility(View.GONE);
                } else {
                    tvLoading.setVisibility(View.VISIBLE);
                }
                break;
            case TYPE_UPLOAD_IMAGE:
                setContentView(R.layout.layout_loading_dialog);
                TextView tvLoading1 = (TextView) findViewById(R.id.tv_load_dialog);
                // This type and the next show fixed text and ignore any message.
                tvLoading1.setText("图片上传中");
                break;
            case TYPE_UPDATE_CONFIG:
                setContentView(R.layout.layout_loading_dialog);
                TextView tvLoading2 = (TextView) findViewById(R.id.tv_load_dialog);
                tvLoading2.setText("更新配置信息中");
                break;
            // Unknown types set no layout and keep the content ProgressDialog's own onCreate
            // created.
            default:
                break;
        }
        // Sizes the window to its content instead of the theme's dialog width.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(params);
    }

    @Override
    public void show() {
        super.show();
    }

    @Override
    public void dismiss() {
        // Returns without action when the dialog is not showing, so a second call, or one made
        // before show, does nothing.
        if (isShowing())
            super.dismiss();
    }
}
