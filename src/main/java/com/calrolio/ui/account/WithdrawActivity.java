/*
 * Shows the user's balance and bank card number and submits a withdrawal amount. Each onResume
 * asks AppUpdater to refresh the user data and, on success, fills the views from
 * MyApplication.currentUser. A failure shows a dialog whose button closes the screen. The amount
 * is sent as typed to applyWithdrawal under w_money, and the server message is shown in a dialog
 * that also closes the screen; the title bar's right text opens WithdrawLogActivity.
 */
package com.calrolio.ui.account;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import io.reactivex.disposables.Disposable;

import com.orhanobut.logger.Logger;
import com.calrolio.MyApplication;
import com.calrolio.R;
import com.calrolio.base.BaseActivity;
import com.calrolio.net.ActivitySubscriber;
import com.calrolio.net.RequestParams;
import com.calrolio.net.ResponseHelper;
import com.calrolio.ui.user.AppUpdater;
import com.calrolio.util.AppUtils;
import com.calrolio.view.LoadingDialog;
import com.calrino.rx.RxSchedulers;

import okhttp3.RequestBody;

import java.text.DecimalFormat;

import org.json.JSONObject;

/**
 * 提现页面
 */
public class WithdrawActivity extends BaseActivity implements View.OnClickListener {
    private TextView bankNumView;
    private TextView balanceView;
    private EditText amountEdit;

    @Override
    public void configureLayout() {
        layoutId = R.layout.activity_withdraw;
        hasTitleBar = true;
    }

    @Override
    protected void initViewsAndData() {
        ((TextView) findView(R.id.titlebar_center_tv)).setText("提现");
        findView(R.id.titlebar_left_img).setOnClickListener(this);
        TextView rightTxtView = (TextView) findView(R.id.titlebar_right_tv);
        rightTxtView.setText("提现记录");
        rightTxtView.setOnClickListener(this);
        
        findViewById(R.id.recharge_btn).setOnClickListener(this);
        findViewById(R.id.recharge_all_tv).setOnClickListener(this);

        bankNumView = (TextView) findView(R.id.bank_num_tv);
        balanceView = (TextView) findView(R.id.balance_tv);
        amountEdit = (EditText) findView(R.id.recharge_num_edt);
        AppUtils.addBankCardSpacing(amountEdit);

        loadingDialog = LoadingDialog.createWithMessage(getContext(), "", false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshing on every resume brings the balance up to date after returning from the log
        // screen.
        loadBalance();
    }

    private void loadBalance() {
        AppUpdater.refreshUserData(new AppUpdater.BalanceCallback() {
            @Override
            public void onSuccess() {
                if (MyApplication.currentUser != null) {
                    double balance = MyApplication.currentUser.getBalance();
                    // The pattern 0.00 always shows two decimals: 1234.5 becomes 1234.50, and
                    // 0.456 becomes 0.46 under DecimalFormat's default HALF_EVEN rounding.
                    balanceView.setText(new DecimalFormat("0.00").format(balance));
                    bankNumView.setText(MyApplication.currentUser.getBankNum());
                }
            }

            @Override
            public void onFailure(String msg) {
                showMessageDialog(msg, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
            }
        }, loadingDialog);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titlebar_right_tv:
                startActivity(new Intent(getContext(), WithdrawLogActivity.class));
                break;
            case R.id.titlebar_left_img:
                finish();
                break;
            case R.id.recharge_all_tv:
                // With no current user this button does nothing.
                if (MyApplication.currentUser != null) {
                    // Fills the field with the plain double text, for example 1234.5 rather than
                    // 1234.50, then submits at once with no second tap.
                    amountEdit.setText(String.format("%s", MyApplication.currentUser.getBalance()));
                    submitWithdraw();
                }
                break;
            case R.id.recharge_btn:
                submitWithdraw();
                break;
        }
    }

    private void submitWithdraw() {
        String amount = getInputText(amountEdit);
        // Only emptiness is checked here. The text goes to the server as a string and is not
        // parsed as a number first.
        if (TextUtils.isEmpty(amount)) {
            showToast("请输入提现金额!");
            return;
        }

        RequestBody reqBody = new RequestParams()
                .put("w_money", amount)
                .toRequestBody();
        Disposable disposable = MyApplication.getApi().applyWithdrawal(reqBody)
                .compose(RxSchedulers.io_main(getContext(), loadingDialog))
                .subscribeWith(new ActivitySubscriber<String>(getContext(), loadingDialog) {
                    @Override
                    protected void onHandleSuccess(String s) {
                        handleWithdrawResponse(s);
                    }

                    protected void handleWithdrawResponse(String response) {
                        Logger.d("提现 onHandleSuccess：" + response);
                        if (!ResponseHelper.handleResponse(getContext(), response)) {
                            JSONObject json = ResponseHelper.getData(response);
                            // A missing resultInfo gives an empty message, and the screen still
                            // closes when the button is clicked.
                            showMessageDialog(json.optString("resultInfo"), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    finish();
                                }
                            }, false);
                        }
                    }
                });

        addDisposable(disposable);
    }
}
