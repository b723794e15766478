package com.calrolio.base;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.calrolio.MyApplication;
import com.calrolio.view.LoadingDialog;
import com.calrino.base.BaseFragmentActivity;

import widget.dialog.DialogHelper;

/**
 * Base of every screen. onCreate registers the activity with MyApplication, lets the subclass set
 * its layout in configureLayout(), shows it, then calls initViewsAndData().
 */
public abstract class BaseActivity extends BaseFragmentActivity {
    /** 页面布局 */
    protected int layoutId;
    /** 页面是否带标题栏 */
    protected boolean hasTitleBar;
    protected LoadingDialog loadingDialog, progressDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.getInstance().addActivity(getClass().getName(), this);
        configureLayout();
        setContentView(layoutId);
        initViewsAndData();
    }

    @Override
    protected void onDestroy() {
        MyApplication.getInstance().removeActivity(getClass().getName());
        // LoadingDialog.dismiss does nothing when the dialog is not showing.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * 设置页面布局: sets layoutId (and hasTitleBar)
     */
    public void configureLayout() {
    }

    /**
     * 初始化控件和数据, called after the layout is shown
     */
    protected void initViewsAndData() {
    }

    /**
     * 加载数据
     */
    public void loadData() {
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findView(int id) {
        return (T) findViewById(id);
    }

    public Activity getContext() {
        return this;
    }

    /**
     * @return the view's text, trimmed; "" when empty
     */
    public String getInputText(TextView view) {
        if (view == null || view.getText() == null) {
            return "";
        }
        return view.getText().toString().trim();
    }

    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * 单按钮提示框; the listener runs on the button, then the dialog closes
     */
    public void showMessageDialog(String msg, View.OnClickListener listener) {
        showMessageDialog(msg, listener, true);
    }

    public void showMessageDialog(String msg, View.OnClickListener listener, boolean cancelable) {
        DialogHelper.showDialog(this, "", msg, "", listener, cancelable);
    }

    /**
     * 确认框: cancel and confirm; the listener runs on confirm
     */
    public void showConfirmDialog(String msg, View.OnClickListener onConfirm) {
        DialogHelper.showDialog(this, "", msg, "取消", "确定", null, onConfirm);
    }

    /**
     * cancel and a button named btnText; the listener runs on that button
     */
    public void showActionDialog(String msg, String btnText, View.OnClickListener listener) {
        DialogHelper.showDialog(this, "", msg, "取消", btnText, null, listener);
    }

    /**
     * 空页面: replaces the page content with msg; a tap on it runs the listener
     */
    public void createLoadEmptyView(String msg, View.OnClickListener listener) {
        TextView emptyView = new TextView(this);
        emptyView.setGravity(Gravity.CENTER);
        emptyView.setText(msg);
        emptyView.setOnClickListener(listener);
        setContentView(emptyView);
    }
}
