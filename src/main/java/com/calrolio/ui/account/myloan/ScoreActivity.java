/*
 * Lets the user rate a credit manager on four star bars plus free text, then posts the ratings for
 * the record passed in through the launching Intent. initViewsAndData binds the views and reads
 * the record id and display name from the Intent extras. A submit click builds a request body from
 * the bars' star values and the text. When ResponseHelper.handleResponse does not flag the reply,
 * a message dialog shows the server's resultInfo, and closing that dialog finishes the activity.
 */
package com.calrolio.ui.account.myloan;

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
import com.calrolio.base.BaseActivity;
import com.calrolio.view.RatingBar;
import com.calrolio.view.LoadingDialog;
import com.calrino.rx.RxSchedulers;

import okhttp3.RequestBody;

import org.json.JSONObject;

/**
 * 功能：评分信贷经理
 */
public class ScoreActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Keys for the Intent extras read in initViewsAndData; without a value under EXTRA_ID,
     * pressing submit only closes the screen.
     */
    public static final String EXTRA_ID = "id";
    public static final String EXTRA_P_NAME = "p_name";

    /**
     * Each bar feeds one request field: overall to overallScore, service to serviceScore, speed to
     * speedScore, vocational to vocationalScore.
     */
    private RatingBar overallRatingBar, serviceRatingBar, speedRatingBar, vocationalRatingBar;
    private TextView nameTextView;
    private EditText infoEditText;
    /**
     * id is read once at setup and sent with the scores; pName is only displayed.
     */
    private String id, pName;

    @Override
    public void configureLayout() {
        layoutId = R.layout.activity_score;
        hasTitleBar = true;
    }

    @Override
    protected void initViewsAndData() {
        setImmersive(false);

        ((TextView) findView(R.id.titlebar_center_tv)).setText("评价信贷经理");

        findView(R.id.titlebar_left_img).setOnClickListener(this);
        findView(R.id.act_score_submit).setOnClickListener(this);

        overallRatingBar = (RatingBar) findView(R.id.act_score_star1);
        serviceRatingBar = (RatingBar) findView(R.id.act_score_star2);
        speedRatingBar = (RatingBar) findView(R.id.act_score_star3);
        vocationalRatingBar = (RatingBar) findView(R.id.act_score_star4);
        nameTextView = (TextView) findView(R.id.act_score_name);
        infoEditText = (EditText) findView(R.id.act_score_content_edt);

        // Created here, before any submit, so that submitScore can hand the same instance to the
        // request; its message is empty.
        loadingDialog = LoadingDialog.createWithMessage(getContext(), "");

        pName = getIntent().getStringExtra(EXTRA_P_NAME);
        // When the name extra is missing or empty, the name view keeps whatever text the layout
        // gives it.
        if (!TextUtils.isEmpty(pName)) {
            nameTextView.setText(pName);
        }

        id = getIntent().getStringExtra(EXTRA_ID);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titlebar_left_img:
                finish();
                break;
            case R.id.act_score_submit:
                submitScore();
                break;
        }
    }

    /**
     * 提交评分
     */
    private void submitScore() {
        // Without a record id there is nothing to rate, so the screen closes instead of sending a
        // request.
        if (TextUtils.isEmpty(id)) {
            finish();
            return;
        }

        RequestParams params = new RequestParams();
        // Star values are read at click time, so the request carries whatever the bars show when
        // submit is pressed.
        RequestBody requestBody = params
                .put("id", id)
                .put("overallScore", overallRatingBar.getStar())    // 综合评分
                .put("serviceScore", serviceRatingBar.getStar())    // 服务评分
                .put("speedScore", speedRatingBar.getStar())        // 速度评分
                .put("vocationalScore", vocationalRatingBar.getStar())  // 专业度评分
                .put("info", getInputText(infoEditText))   // 评价内容
                .toRequestBody();

        // The loading dialog created in initViewsAndData is handed to both the scheduler and the
        // subscriber of this request.
        addDisposable(MyApplication.getApi().appraiseDemandBook(requestBody)
                .compose(RxSchedulers.io_main(getContext(), loadingDialog))
                .subscribeWith(new ActivitySubscriber(getContext(), loadingDialog) {
                    @Override
                    protected void onHandleSuccess(Object o) {
                        handleScoreResponse((String) o);
                    }

                    protected void handleScoreResponse(String result) {
                        Logger.d("评分返回信息,onHandleSuccess：" + result);
                        // The reply counts as a success only when handleResponse returns false;
                        // otherwise no dialog appears and the screen stays open.
                        if (!ResponseHelper.handleResponse(ScoreActivity.this.getContext(), result)) {
                            JSONObject dataJSONObject = ResponseHelper.getData(result);
                            // If the data has no resultInfo the default success text is shown; the
                            // activity finishes only when the dialog's button is clicked.
                            showMessageDialog(dataJSONObject.optString("resultInfo", "评价成功!"), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    finish();
                                }
                            });
                        }
                    }
                }));
    }
}
