package com.calrolio.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calrolio.view.LoadingDialog;

import widget.dialog.DialogHelper;

/**
 * Base of the app's fragments. onCreateView takes the content from createContentView(), then calls
 * initViewsAndData(). The content sits in a frame so that an error or empty view can cover it.
 */
public abstract class BaseFragment extends com.calrino.base.BaseFragment {
    protected LoadingDialog loadingDialog, progressDialog;
    /** 页面内容 */
    private View root;
    /** 错误/空页面, shown over the content */
    private TextView statusView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        FrameLayout frame = new FrameLayout(inflater.getContext());
        root = createContentView(inflater, container, savedInstanceState);
        if (root != null) {
            frame.addView(root, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        statusView = new TextView(inflater.getContext());
        statusView.setGravity(Gravity.CENTER);
        statusView.setClickable(true);
        statusView.setBackgroundColor(0xFFFFFFFF);
        statusView.setVisibility(View.GONE);
        frame.addView(statusView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        initViewsAndData();
        return frame;
    }

    /**
     * 创建页面内容
     */
    protected abstract View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    /**
     * 初始化控件和数据, called after createContentView
     */
    protected void initViewsAndData() {
    }

    @Override
    public void onDestroy() {
        // LoadingDialog.dismiss does nothing when the dialog is not showing.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findView(int id) {
        return root == null ? null : (T) root.findViewById(id);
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
        if (getActivity() != null) {
            Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 单按钮提示框; the listener runs on the button, then the dialog closes
     */
    public void showMessageDialog(String msg, View.OnClickListener listener) {
        showMessageDialog(msg, listener, true);
    }

    public void showMessageDialog(String msg, View.OnClickListener listener, boolean cancelable) {
        DialogHelper.showDialog(getActivity(), "", msg, "", listener, cancelable);
    }

    /**
     * cancel and a button named btnText; the listener runs on that button
     */
    public void showActionDialog(String msg, String btnText, View.OnClickListener listener) {
        DialogHelper.showDialog(getActivity(), "", msg, "取消", btnText, null, listener);
    }

    /**
     * 错误页面 over the content: shows msg; a tap hides it and runs retry
     */
    public void showErrorView(String msg, String btnText, View.OnClickListener retry) {
        showStatusView(msg, retry);
    }

    public void setErrorViewVisible(boolean visible) {
        if (statusView != null) {
            statusView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 空页面: covers the content with msg; a tap hides it and runs the listener
     */
    public void createLoadEmptyView(String msg, View.OnClickListener listener) {
        showStatusView(msg, listener);
    }

    private void showStatusView(String msg, final View.OnClickListener listener) {
        if (statusView == null) {
            return;
        }
        statusView.setText(msg);
        statusView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                statusView.setVisibility(View.GONE);
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
        statusView.setVisibility(View.VISIBLE);
    }

    /**
     * 隐藏加载框
     */
    public void showLoading(boolean show) {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * 首次加载是否完成的通知
     */
    public void setLoaded(boolean loaded) {
    }
}
