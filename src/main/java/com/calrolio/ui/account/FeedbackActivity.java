/*
 * Collects feedback text and a name from a logged-in user and posts them to the server. A
 * TextWatcher caps the content at maxLength characters and keeps a hint below it showing how many
 * characters remain, with the number highlighted. The contact field is filled with the current
 * user's name and sent as "mobile". Without a current user, a dialog closes the screen. submit
 * checks that the content and name are not empty, posts all three, and shows the server's reply in
 * a dialog that finishes the activity.
 */
package com.calrolio.ui.account;

import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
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
import com.calrolio.util.SpanHighlighter;
import com.calrolio.base.BaseActivity;
import com.calrolio.view.LoadingDialog;
import com.calrino.rx.RxSchedulers;

import okhttp3.RequestBody;

import org.json.JSONObject;

public class FeedbackActivity extends BaseActivity implements View.OnClickListener {

    /** 意见反馈内容 */
    private EditText contentEdit;

    /** 姓名 */
    private EditText nameEdit;

    /** 电话 */
    private TextView contactView;

    /** 字数限制显示提示 */
    private TextView limitView;
    /** 最多可输入的字符个数 */
    private int maxLength = 1000;
    /** 限制数字颜色 */
    private int limitColor = Color.RED;
    /** 最多可输入的字符个数 提示*/
    private String limitHint = "您最多还可以输入1000个字";
    /** 剩余字数 */
    private int remainingLength = 1000;

    @Override
    public void configureLayout() {
        layoutId = R.layout.activity_feedback;
        hasTitleBar = true;
    }

    @Override
    protected void initViewsAndData() {

        ((TextView) findView(R.id.titlebar_center_tv)).setText("意见反馈");
        findView(R.id.titlebar_left_img).setOnClickListener(this);

        contentEdit = findViewById(R.id.act_feedback_content_edt);
        nameEdit = findViewById(R.id.act_feedback_name_edt);
        contactView = findViewById(R.id.act_feedback_contact_tv);

        limitView = findViewById(R.id.act_feedback_limit_tv);
        limitColor = ContextCompat.getColor(getContext(), R.color.blue_dark);
        // The initial hint has the "1000" in it highlighted in limitColor.
        limitView.setText(SpanHighlighter.colorizeMatches(limitColor, limitHint, "1000"));

        loadingDialog = LoadingDialog.createWithMessage(getContext(), "");

        findView(R.id.act_feedback_submit_tv).setOnClickListener(this);

        //内容输入限制
        contentEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Editable editable = contentEdit.getText();
                // Text past the cap is cut to its first maxLength characters. Calling setText
                // fires this listener again with exactly maxLength characters, so the else branch
                // then sets the counter to 0. For example, pasting 1005 characters leaves 1000 and
                // shows 0 remaining.
                if (editable.length() > maxLength) {
                    showToast("你输入的字数已经超过了限制！");
                    // The cursor position is saved before setText, because replacing the text
                    // resets the selection.
                    int selEndIndex = Selection.getSelectionEnd(editable);
                    String str = editable.toString();
                    //截取新字符串
                    String newStr = str.substring(0, maxLength);
                    contentEdit.setText(newStr);
                    editable = contentEdit.getText();

                    //新字符串的长度
                    int newLen = editable.length();
                    //旧光标位置超过字符串长度
                    if (selEndIndex > newLen) {
                        // The cursor is clamped to the new end, so a cursor at 1005 moves to 1000.
                        selEndIndex = editable.length();
                    }
                    //设置新光标所在的位置
                    Selection.setSelection(editable, selEndIndex);
                } else {
                    // The count remaining comes from the current length: 250 characters typed
                    // gives 750, and "750" is highlighted in the hint.
                    remainingLength = maxLength - s.length();
                    limitHint = "您最多还可以输入" + remainingLength + "个字";
                    limitView.setText(SpanHighlighter.colorizeMatches(
                            limitColor, limitHint, String.valueOf(remainingLength)));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Feedback needs a current user. Without one, the dialog's button closes the screen.
        if (MyApplication.currentUser == null) {
            showMessageDialog("反馈前请先登录!", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            }, false);
        } else {
            // The user's name fills the contact view. submit sends that text under the "mobile"
            // key.
            contactView.setText(MyApplication.currentUser.getName());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titlebar_left_img:
                AppUtils.hideKeyboard(getContext());
                finish();
                break;

            case R.id.act_feedback_submit_tv:
                submit();
                break;

            default:
                break;
        }
    }

    /** 提交反馈内容 */
    private void submit() {

        //验证反馈内容
        final String content = getInputText(contentEdit);
        // Content is checked before the name, so an empty form reports the missing content first.
        if (TextUtils.isEmpty(content)) {
            showToast("反馈内容不能为空!");
            return;
        }

        //验证用户姓名
        final String realName = getInputText(nameEdit);
        if (TextUtils.isEmpty(realName)) {
            showToast("请留下您的姓名!");
            return;
        }

        //提交反馈信息
        RequestBody body = new RequestParams()
                .put("msg", content)
                .put("mobile", contactView.getText())
                .put("name", realName)
                .toRequestBody();

        addDisposable(MyApplication.getApi()
                .submitFeedback(body)
                .compose(RxSchedulers.<String>io_main(getContext(), loadingDialog))
                .subscribeWith(new ActivitySubscriber(getContext(), loadingDialog) {
                    @Override
                    protected void onHandleSuccess(Object result) {
                        handleSubmitResult((String) result);
                    }

                    protected void handleSubmitResult(String result) {
                        Logger.d("意见反馈页面 onHandleSuccess：" + result);
                        // On an accepted response, the server's resultInfo is shown. Pressing the
                        // dialog button finishes the activity.
                        if (!ResponseHelper.handleResponse(FeedbackActivity.this.getContext(), result)) {
                            JSONObject data = ResponseHelper.getData(result);
                            String msg = data.optString("resultInfo");
                            FeedbackActivity.this.showMessageDialog(msg, new View.OnClickListener() {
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
