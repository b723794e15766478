/*
 * Shows the user's bound bank card (holder name, bank type and card number) loaded from the
 * server. onResume reloads it every time, so changes made in BindCardActivity appear on return.
 * The change button copies the shown values into BindCardActivity's extras so that screen opens
 * prefilled. The bank type's value is kept as bankNameView's tag next to its display name.
 */
package com.calrolio.ui.account;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.orhanobut.logger.Logger;
import com.calrolio.MyApplication;
import com.calrolio.R;
import com.calrolio.net.ActivitySubscriber;
import com.calrolio.net.RequestParams;
import com.calrolio.net.ResponseHelper;
import com.calrolio.base.BaseActivity;
import com.calrolio.view.LoadingDialog;
import com.calrino.rx.RxSchedulers;

import okhttp3.RequestBody;

import org.json.JSONObject;

public class MyBankActivity extends BaseActivity implements View.OnClickListener {

    /** 用户姓名 */
    private TextView usernameView;
    /** 银行类型 */
    private TextView bankNameView;
    /** 银行卡号 */
    private TextView cardNumView;

    @Override
    public void configureLayout() {
        layoutId = R.layout.activity_my_bank;
        hasTitleBar = true;
    }

    @Override
    protected void initViewsAndData() {
        ((TextView) findView(R.id.titlebar_center_tv)).setText("我的银行卡");
        findView(R.id.titlebar_left_img).setOnClickListener(this);

        findView(R.id.act_my_bank_card_change_btn).setOnClickListener(this);

        usernameView = findView(R.id.act_my_bank_username_tv);
        bankNameView = findView(R.id.act_my_bank_bankname_tv);
        cardNumView = findView(R.id.act_my_bank_card_num_tv);

        //创建默认加载框
        loadingDialog = LoadingDialog.createDefault(getContext());
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reloading on every resume is what refreshes the card after BindCardActivity finishes,
        // since that screen is opened with plain startActivity.
        loadBankInfo();
    }

    /** 加载银行卡信息 */
    private void loadBankInfo() {
        // The request carries no parameters of its own.
        RequestBody requestBody = new RequestParams()
                .toRequestBody();

        addDisposable(MyApplication.getApi()
                .getBankCardInfo(requestBody)
                .compose(RxSchedulers.<String>io_main(getContext(), loadingDialog))
                .subscribeWith(new ActivitySubscriber(getContext(), loadingDialog) {
                    @Override
                    protected void onHandleSuccess(Object result) {
                        parseBankInfo((String) result);
                    }

                    protected void parseBankInfo(String result) {
                        Logger.d("我的银行卡 onHandleSuccess：" + result);
                        if (!ResponseHelper.handleResponse(MyBankActivity.this.getContext(), result)) {
                            JSONObject data = ResponseHelper.getData(result);
                            // Missing fields become "", so an account with no card shows empty
                            // text instead of null.
                            usernameView.setText(data.optString("real_name", ""));
                            bankNameView.setText(data.optString("bank_type_name", ""));
                            // The tag holds the bank value the change button forwards. After any
                            // successful load it is a String, possibly "".
                            bankNameView.setTag(data.optString("bank_type_value", ""));
                            cardNumView.setText(data.optString("bank_num", ""));
                        }
                    }
                }));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titlebar_left_img:
                finish();
                break;

            case R.id.act_my_bank_card_change_btn:
                Intent intent = new Intent(getContext(), BindCardActivity.class);

                String username = getInputText(usernameView);
                intent.putExtra(BindCardActivity.EXTRA_USERNAME, username);

                Object bankNameValue = bankNameView.getTag();
                // Before the first successful load the tag is null. The value extra is then left
                // out, and BindCardActivity falls back to matching the bank by name.
                if (bankNameValue != null) {
                    // The cast holds because parseBankInfo only ever sets a String tag.
                    intent.putExtra(BindCardActivity.EXTRA_CARD_TYPE_VALUE, (String) bankNameValue);
                }

                String bankName = getInputText(bankNameView);
                intent.putExtra(BindCardActivity.EXTRA_CARD_TYPE_NAME, bankName);

                String bankNum = getInputText(cardNumView);
                intent.putExtra(BindCardActivity.EXTRA_CARD_NUM, bankNum);

                startActivity(intent);
                break;

            default:
                break;
        }
    }
}
