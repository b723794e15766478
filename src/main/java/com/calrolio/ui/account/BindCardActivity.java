/*
 * Shows a form to bind a bank card or change the bound one, with a holder name, a bank type picked
 * from a server list, and a card number. Intent extras (for example those sent by MyBankActivity)
 * prefill the fields and set the title. loadBankList fills bankOptions once at startup. That list
 * feeds both the picker dialog and submit's lookup from name to value. The chosen bank's value
 * travels as bankNameView's tag. submit checks the name, bank type and number in that order, posts
 * them, and shows a result dialog that closes the screen.
 */
package com.calrolio.ui.account;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.orhanobut.logger.Logger;
import com.calrolio.MyApplication;
import com.calrolio.R;
import com.calrolio.net.ActivitySubscriber;
import com.calrolio.net.RequestParams;
import com.calrolio.net.ResponseHelper;
import com.calrolio.util.AppUtils;
import com.calrolio.base.BaseActivity;
import com.calrolio.view.BottomOptionDialog;
import com.calrolio.view.LoadingDialog;
import com.calrino.rx.RxSchedulers;

import okhttp3.RequestBody;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BindCardActivity extends BaseActivity implements View.OnClickListener {

    /**
     * These four extra keys are read in initViewsAndData. MyBankActivity writes them when the user
     * asks to change a card.
     */
    public static final String EXTRA_USERNAME = "param_username";
    public static final String EXTRA_CARD_TYPE_NAME = "param_card_type_name";
    public static final String EXTRA_CARD_TYPE_VALUE = "param_card_type_value";
    public static final String EXTRA_CARD_NUM = "param_card_num";

    private EditText nameEdit;
    private TextView bankNameView;

    private EditText cardNumEdit;

    /**
     * Rebuilt on every picker tap. The selection listener below dismisses the current instance.
     */
    private BottomOptionDialog optionDialog;
    /**
     * Filled by loadBankList and read by the picker and by submit. Until the request succeeds it
     * is empty, and submit then cannot resolve a bank by name.
     */
    private List<BottomOptionDialog.OptionItem> bankOptions = new ArrayList<>();

    @Override
    public void configureLayout() {
        layoutId = R.layout.activity_bind_card;
        hasTitleBar = true;
    }

    @Override
    protected void initViewsAndData() {
        /*接收换卡带入的默认信息*/
        String username = null, bankTypeName = null, bankTypeValue = null, bankNum = null;
        Intent intent = getIntent();
        if (intent != null) {
            username = intent.getStringExtra(EXTRA_USERNAME);
            bankTypeName = intent.getStringExtra(EXTRA_CARD_TYPE_NAME);
            bankTypeValue = intent.getStringExtra(EXTRA_CARD_TYPE_VALUE);
            bankNum = intent.getStringExtra(EXTRA_CARD_NUM);
        }

        // If all four extras are empty, the title reads as binding a card. If any one is present,
        // it reads as changing a card.
        if (TextUtils.isEmpty(username) && TextUtils.isEmpty(bankTypeValue) && TextUtils.isEmpty(bankTypeName) && TextUtils.isEmpty(bankNum)) {
            ((TextView) findView(R.id.titlebar_center_tv)).setText("绑定银行卡");
        } else {
            ((TextView) findView(R.id.titlebar_center_tv)).setText("修改银行卡");
        }

        findView(R.id.titlebar_left_img).setOnClickListener(this);

        findView(R.id.act_bind_card_bank).setOnClickListener(this);
        findView(R.id.submit_btn).setOnClickListener(this);

        nameEdit = findView(R.id.username_edt);
        if (!TextUtils.isEmpty(username)) {
            nameEdit.setText(username);
        }

        //银行类别
        bankNameView = findView(R.id.bank_name_tv);
        if (!TextUtils.isEmpty(bankTypeName)) {
            bankNameView.setText(bankTypeName);
            // The tag stores the bank value submit will send. The value extra can be absent while
            // the name is present, which leaves a null tag for submit to resolve by name.
            bankNameView.setTag(bankTypeValue);
        }

        //银行卡号
        cardNumEdit = findView(R.id.act_bind_card_num_edt);
        if (!TextUtils.isEmpty(bankNum)) {
            cardNumEdit.setText(bankNum);
        }
        // The card field shows the number with spaces for grouping. submit strips them before
        // sending.
        AppUtils.addBankCardSpacing(cardNumEdit);

        //创建加载框
        loadingDialog = LoadingDialog.createWithMessage(getContext(), "", false);

        loadBankList();
    }

    /**
     * 加载银行列表
     */
    private void loadBankList() {
        // Clearing first keeps repeated loads from duplicating options.
        bankOptions.clear();

        addDisposable(MyApplication.getApi()
                .getBankList(new RequestParams()
                        .getParams())
                .compose(RxSchedulers.<String>io_main(getContext(), loadingDialog))
                .subscribeWith(new ActivitySubscriber(getContext(), loadingDialog) {
                    @Override
                    protected void onHandleSuccess(Object result) {
                        parseBankList((String) result);
                    }

                    protected void parseBankList(String result) {
                        Logger.d("获取支持的银行卡列表 onHandleSuccess：" + result);
                        // The list is parsed only when handleResponse returns false.
                        if (!ResponseHelper.handleResponse(BindCardActivity.this.getContext(), result)) {
                            JSONObject data = ResponseHelper.getData(result);
                            JSONArray bankList = data.optJSONArray("list");
                            // Each non-null item becomes an OptionItem of its "name" and "key";
                            // missing fields become "". Non-object entries are skipped.
                            for (int i = 0; i < bankList.length(); i++) {
                                JSONObject bankItem = bankList.optJSONObject(i);
                                if (bankItem != null) {
                                    String bankName = bankItem.optString("name");
                                    String bankValue = bankItem.optString("key");

                                    BottomOptionDialog.OptionItem optionItem = new BottomOptionDialog.OptionItem(bankName, bankValue);
                                    bankOptions.add(optionItem);
                                }
                            }
                        }
                    }
                }));
    }

    /** 显示银行类型选择框 */
    public void showBankOptionDialog(String bankName, String title) {
        AppUtils.hideKeyboard(getContext());

        // The text currently shown is passed as the dialog's preset name, together with the latest
        // bankOptions.
        optionDialog = BottomOptionDialog.newInstance(bankOptions,
                R.layout.layout_option_dialog, title, bankName);
        optionDialog.setOnOptionSelectListener(new BottomOptionDialog.OnOptionSelectListener() {
            @Override
            public void onOptionSelected(BottomOptionDialog.OptionItem selectedItem) {
                bankNameView.setText(selectedItem.getName());
                // Both the label and the tag are updated, so submit sends the value of the option
                // just picked.
                bankNameView.setTag(selectedItem.getValue());

                optionDialog.dismiss();
            }
        });
        optionDialog.show(getSupportFragmentManager(), "optionDialogFragment");
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.titlebar_left_img:
                finish();
                break;

            case R.id.act_bind_card_bank:
                // The current bank label is passed along, so the dialog can open with it as the
                // default.
                String defaultValue = getInputText(bankNameView);
                String title = "选择银行卡";
                showBankOptionDialog(defaultValue, title);
                break;

            case R.id.submit_btn:
                submit();
                break;

            default:
                break;
        }
    }

    /** 验证输入信息并提交 */
    private void submit() {

        String name = getInputText(nameEdit);
        if (TextUtils.isEmpty(name)) {
            showToast("请输入姓名!");
            return;
        }

        // A null tag means no bank value is known yet. This happens when nothing was picked, or
        // when a prefilled name came without a value.
        Object bankType = bankNameView.getTag();
        String bankTypeName = getInputText(bankNameView);
        // With no tag, an empty label asks the user to choose. A label equal to an option's name
        // takes that option's value and caches it on the tag. Any other label, including any label
        // while bankOptions is still empty, asks the user to choose again.
        if (bankType == null) {
            if (TextUtils.isEmpty(bankTypeName)) {
                showToast("请选择银行卡类型!");
                return;
            } else {
                boolean isExists = false;
                for (BottomOptionDialog.OptionItem item : bankOptions) {
                    if (bankTypeName.equals(item.getName())) {
                        isExists = true;
                        bankType = item.getValue();
                        bankNameView.setTag(item.getValue());
                        break;
                    }
                }

                if (!isExists) {
                    showToast("请重新选择银行卡类型!");
                    return;
                }
            }
        }

        String bankNum = getInputText(cardNumEdit);
        if (TextUtils.isEmpty(bankNum)) {
            showToast("请输入银行卡号!");
            return;
        }

        RequestBody requestBody = new RequestParams()
                .put("bank_type", bankType)
                .put("bank_num", bankNum.replaceAll(" ", ""))
                .put("real_name", name)
                .toRequestBody();

        addDisposable(MyApplication.getApi()
                .bindBankCard(requestBody)
                .compose(RxSchedulers.<String>io_main(getContext(), loadingDialog))
                .subscribeWith(new ActivitySubscriber(getContext(), loadingDialog) {
                    @Override
                    protected void onHandleSuccess(Object result) {
                        handleBindResult((String) result);
                    }

                    protected void handleBindResult(String result) {
                        Logger.d("绑卡 onHandleSuccess：" + result);
                        // On an accepted response, the server's resultInfo text is shown. Pressing
                        // the dialog button finishes the activity.
                        if (!ResponseHelper.handleResponse(BindCardActivity.this.getContext(), result)) {
                            JSONObject data = ResponseHelper.getData(result);
                            String tip = data.optString("resultInfo");
                            BindCardActivity.this.showMessageDialog(tip, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    finish();
                                }
                            }, false);
                        }
                    }
                }));
    }
}
