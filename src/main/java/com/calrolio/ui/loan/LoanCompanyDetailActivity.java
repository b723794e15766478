/*
 * Shows one loan product's details, lets the user try an amount and term to see interest and
 * monthly payment, and submits the user's requirement book to that product. initViewsAndData binds
 * views and reads the product id from the intent, loadProductDetail fetches the detail, and
 * showProductDetail fills the views, stores the credit and term bounds and the rate, and attaches
 * range watchers to the two inputs. Each input change recomputes figures through
 * calculateTotalInterest and calculateMonthlyPayment, which share decimalFormat. submitApplication
 * checks login, the requirement-book id and the lower bounds before posting.
 */
package com.calrolio.ui.loan;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.orhanobut.logger.Logger;
import com.google.android.flexbox.FlexboxLayout;
import com.calrolio.MyApplication;
import com.calrolio.R;
import com.calrolio.base.BaseActivity;
import com.calrolio.net.ActivitySubscriber;
import com.calrolio.net.RequestParams;
import com.calrolio.net.ResponseHelper;
import com.calrolio.ui.requirementbook.base.OptionConfig;
import com.calrolio.ui.user.AppUpdater;
import com.calrolio.ui.user.LoginActivity;
import com.calrolio.util.AppUtils;
import com.calrolio.util.DensityUtils;
import com.calrolio.util.ImageLoader;
import com.calrolio.view.BottomOptionDialog;
import com.calrolio.view.LoadingDialog;
import com.calrino.rx.RxSchedulers;

import okhttp3.RequestBody;

import java.text.DecimalFormat;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoanCompanyDetailActivity extends BaseActivity implements View.OnClickListener {
    private ImageView companyLogoIv;
    private TextView companyNameTv;
    private TextView amountTv;
    private TextView durationTv;
    private TextView interestTv;
    private TextView monthTv;
    private TextView lendingDateTv;
    private EditText amountEdt;
    private EditText durationEdt;
    private TextView monthRateTv;
    private TextView serviceFeeTv;
    private TextView loanValueTv;
    private TextView monthlyPaymentTv;
    private TextView totalInterestTv;
    private TextView totalRepaymentTv;
    private TextView applyConditionTv;
    private TextView requiredMaterialTv;
    private FlexboxLayout tagFlexbox;
    private ImageView rateIntroductionIv;
    private ImageView applyConditionIv;
    private ImageView requiredMaterialIv;

    private RelativeLayout rateIntroductionLayout;
    private RelativeLayout applyConditionLayout;
    private RelativeLayout requiredMaterialLayout;

    /**
     * Read from the intent in initViewsAndData and sent as the product id in submitApplication.
     */
    private String productId;
    /**
     * Raw strings from the detail response, used for the range labels, for parsing into watcher
     * bounds and for the lower-bound checks in submitApplication; null until showProductDetail
     * runs.
     */
    private String minCredit;
    private String maxCredit;
    private String minDeadline;
    private String maxDeadline;

    @Override
    public void configureLayout() {
        layoutId = R.layout.activity_loan_company_detail;
        hasTitleBar = true;
    }

    /**
     * Two decimal places with at least one integer digit, so every calculated amount is text such
     * as "18000.00".
     */
    DecimalFormat decimalFormat = new DecimalFormat("0.00");
    /**
     * Monthly rate in percent as the server sends it; it is set in showProductDetail before the
     * watchers are attached, because each watcher callback reads it.
     */
    private String interestRate;


    @Override
    protected void initViewsAndData() {
        setImmersive(false);
        ((TextView) findView(R.id.titlebar_center_tv)).setText("产品详情");
        findView(R.id.titlebar_left_img).setOnClickListener(this);
        findView(R.id.loan_detail_btn).setOnClickListener(this);

        companyLogoIv = (ImageView) findView(R.id.company_detail_logo_iv);
        companyNameTv = (TextView) findView(R.id.company_detail_name_tv);
        tagFlexbox = (FlexboxLayout) findView(R.id.company_detail_tag_fb);

        amountEdt = (EditText) findView(R.id.company_detail_amount_edt);
        amountTv = (TextView) findView(R.id.company_detail_amount_tv);
        durationEdt = (EditText) findView(R.id.company_detail_duration_edt);
        durationTv = (TextView) findView(R.id.company_detail_duration_tv);

        interestTv = (TextView) findView(R.id.company_detail_interest_tv);
        monthTv = (TextView) findView(R.id.company_detail_month_tv);
        lendingDateTv = (TextView) findView(R.id.company_detail_lending_date_tv);

        monthRateTv = (TextView) findView(R.id.loan_detail_month_rate_value_tv);
        serviceFeeTv = (TextView) findView(R.id.loan_detail_service_fee_value_tv);
        loanValueTv = (TextView) findView(R.id.loan_detail_loan_value_tv);
        monthlyPaymentTv = (TextView) findView(R.id.loan_detail_monthly_payment_value_tv);
        totalInterestTv = (TextView) findView(R.id.loan_detail_total_interest_value_tv);
        totalRepaymentTv = (TextView) findView(R.id.loan_detail_total_repayment_value_tv);

        applyConditionTv = (TextView) findView(R.id.loan_detail_apply_condition_tv);
        requiredMaterialTv = (TextView) findView(R.id.loan_detail_required_material_tv);

        //展开收起
        rateIntroductionIv = (ImageView) findView(R.id.loan_detail_rate_introduction_iv);
        rateIntroductionIv.setOnClickListener(this);
        rateIntroductionLayout = (RelativeLayout) findView(R.id.loan_detail_rate_introduction);

        applyConditionIv = (ImageView) findView(R.id.loan_detail_apply_condition_iv);
        applyConditionIv.setOnClickListener(this);
        applyConditionLayout = (RelativeLayout) findView(R.id.loan_detail_apply_condition);

        requiredMaterialIv = (ImageView) findView(R.id.loan_detail_required_material_iv);
        requiredMaterialIv.setOnClickListener(this);
        requiredMaterialLayout = (RelativeLayout) findView(R.id.loan_detail_required_material);

        productId = getIntent().getStringExtra("KEY_PRODUCT_ID");
        //加载中对话框
        loadingDialog = LoadingDialog.createWithMessage(getContext(), "");
        // The loading dialog is created before this call because both the scheduler transform and
        // the subscriber receive it.
        loadProductDetail(productId);
    }

    private void loadProductDetail(String productId) {
        AppUpdater.refreshUserData(null, null);
        // Registered through addDisposable; the success callback casts the result to String, so
        // the API must deliver the response as text.
        addDisposable(MyApplication.getApi().getProductDetail(productId)
                .compose(RxSchedulers.io_main(getContext(), loadingDialog))
                .subscribeWith(new ActivitySubscriber(getContext(), loadingDialog) {
                    @Override
                    protected void onHandleSuccess(Object t) {
                        handleProductResponse((String) t);
                    }


                    protected void handleProductResponse(String t) {
                        Logger.d("产品详情页信息,onHandleSuccess：" + t);
                        // The detail is drawn only when handleResponse returns false; a true
                        // result leaves the screen unfilled.
                        if (!ResponseHelper.handleResponse(LoanCompanyDetailActivity.this.getContext(), t)) {
                            JSONObject data = ResponseHelper.getData(t);
                            LoanCompanyDetailActivity.this.showProductDetail(data);
                        }
                    }
                }));
    }

    private void showProductDetail(JSONObject data) {
        String logoUrl;
        String img = data.optString("logo");
        // JSON null read through optString gives the text "null", so it is treated like an empty
        // value and the default head image is shown.
        if (TextUtils.isEmpty(img) || "null".equals(img)) {
            companyLogoIv.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_default_head));
        } else {
            logoUrl = "http://www.loanportal.example/" + img;
            ImageLoader.loadImageWithPlaceholder(getContext(), logoUrl,
                    companyLogoIv,
                    R.drawable.ic_default_head,
                    R.drawable.ic_default_head);
        }

        companyNameTv.setText(data.optString("p_name"));

        // Each entry is expected to be an integer code; zero, non-numeric or missing entries are
        // skipped because optInt falls back to 0.
        JSONArray tags = data.optJSONArray("p_synopsis");
        if (tags == null) {
            tags = new JSONArray();
        }

        for (int i = 0; i < tags.length(); i++) {
            int tagData = tags.optInt(i, 0);
            if (tagData == 0) {
                continue;
            }

            TextView textView = new TextView(getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            textView.setMinHeight(DensityUtils.dp2px(getContext(), 15));
            params.gravity = Gravity.CENTER;
            int paddingV = DensityUtils.dp2px(getContext(), 2);
            int paddingH = DensityUtils.dp2px(getContext(), 5);
            textView.setPadding(paddingH, paddingV, paddingH, paddingV);
            textView.setTextSize(10f);
            textView.setLayoutParams(params);
            textView.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.shape_border_blue_dark));
            textView.setTextColor(ContextCompat.getColor(getContext(), R.color.blue_dark));
            // Each code is looked up in the option list stored under the same "p_synopsis" key:
            // for code 3, the option whose value is the text "3" supplies the label. A code with
            // no match leaves the text empty, so no tag view is added for it.
            List<BottomOptionDialog.OptionItem> options = OptionConfig.getOptions("p_synopsis");

            for (int j = 0; j < options.size(); j++) {
                BottomOptionDialog.OptionItem option = options.get(j);
                if (("" + tagData).equals(option.getValue())) {
                    textView.setText(option.getName());
                    break;
                }
            }
            if (!TextUtils.isEmpty(textView.getText())) {
                tagFlexbox.addView(textView);
            }
        }

        // Bound strings are stored before any parsing, so the range labels and submitApplication
        // can use them even when the parsing below fails.
        interestRate = data.optString("p_interest_rate");
        monthRateTv.setText(interestRate + "%");
        minCredit = data.optString("p_min_credit");
        maxCredit = data.optString("p_max_credit");
        amountTv.setText(minCredit + "-" + maxCredit + "万");
        minDeadline = data.optString("min_deadline");
        maxDeadline = data.optString("max_deadline");
        durationTv.setText(minDeadline + "-" + maxDeadline + "个月");


        // A bound that is not an integer, such as "0.5", skips both watchers and both defaults and
        // shows the format-error toast instead.
        try {
            int min = Integer.parseInt(minCredit);
            int max = Integer.parseInt(maxCredit);
            int minDeadlineInt = Integer.parseInt(minDeadline);
            int maxDeadlineInt = Integer.parseInt(maxDeadline);

            // Watchers are attached before the defaults are set, so the setText calls below fire
            // them and fill the interest and monthly-payment views once.
            addRangeWatcher(getContext(), amountEdt, min, max);
            addRangeWatcher(getContext(), durationEdt, minDeadlineInt, maxDeadlineInt);
            //设置默认值为10万和12个月,如果不在范围内,就设为边界值
            if (min > 10) {
                amountEdt.setText(minCredit);
            } else if (max < 10) {
                amountEdt.setText(maxCredit);
            } else {
                amountEdt.setText("10");
            }

            // Both inputs start from a default clamped into range, the amount from 10 and the term
            // from 12: amount bounds 20-50 give 20, bounds 1-5 give 5, and term bounds 3-6 give 6.
            if (minDeadlineInt > 12) {
                durationEdt.setText(minDeadline);
            } else if (maxDeadlineInt < 12) {
                durationEdt.setText(maxDeadline);
            } else {
                durationEdt.setText("12");
            }
        } catch (Exception e) {
            showToast("额度或期限数据格式异常!" + e.getMessage());
        }

        lendingDateTv.setText(data.optString("p_lending_time"));
        serviceFeeTv.setText(data.optString("p_fee_rate") + "%");


        //计算表单初始值
        loanValueTv.setText("10万/12个月");
        // These summary fields are computed from the fixed pair 10 and 12, not from the values
        // placed in the inputs; with rate 1.5 they show a monthly payment of 9833.33, interest of
        // 18000.00 and a repayment of 118000.00.
        monthlyPaymentTv.setText(calculateMonthlyPayment("10", "12", interestRate) + "元");
        totalInterestTv.setText(calculateTotalInterest("10", interestRate, "12") + "元");
        totalRepaymentTv.setText(calculateTotalRepayment("10", interestRate, "12") + "元");
        applyConditionTv.setText(data.optString("describe"));
        requiredMaterialTv.setText(data.optString("materials_needed"));
    }

    /**
     * 计算还款总额
     */
    private String calculateTotalRepayment(String loanStr, String interestRateStr, String durationStr) {
        // Adds the converted principal to the interest text parsed back from
        // calculateTotalInterest: loan 10 with the 18000.00 interest of rate 1.5 over 12 months
        // returns 118000.00. Any parse failure returns "0.00".
        try {
            String interest = calculateTotalInterest(loanStr, interestRateStr, durationStr);
            double d_interest = Double.parseDouble(interest);
            double d_loan = Double.parseDouble(loanStr);
            d_loan *= 10000;
            return decimalFormat.format(d_interest + d_loan);
        } catch (Exception e) {
            Logger.d("calculateTotal 抛出异常：" + e.getMessage());
        }
        return "0.00";
    }

    /**
     * 计算总利息
     */
    private String calculateTotalInterest(String loanStr, String interestRateStr, String durationStr) {
        // Simple interest charged each month, computed as months × principal × rate/100 with the
        // loan given in units of ten thousand: loan 10, rate 1.5 and 12 months give 12 × 100000 ×
        // 0.015 = 18000.00. Any unparsable argument leaves "0.00".
        String amount = "0.00";
        try {
            Logger.d("loanStr:" + loanStr + ",rateStr:" + interestRateStr + ",durationStr:" + durationStr);
            double d_duration = Double.parseDouble(durationStr);
            //万
            double d_loan = Double.parseDouble(loanStr);
            d_loan *= 10000;
            //百分号
            double d_rate = Double.parseDouble(interestRateStr);
            d_rate *= 0.01;
            amount = decimalFormat.format(d_duration * (d_loan * d_rate));
        } catch (Exception e) {
            Logger.d("calculateInterest 抛出异常：" + e.getMessage());
        }
        return amount;
    }

    /**
     * 计算月供:(总利息＋贷款本金)÷还款月数
     */
    private String calculateMonthlyPayment(String loanStr, String durationStr, String interestRateStr) {
        // Spreads principal plus total interest evenly over the months: loan 10, 12 months and
        // rate 1.5 give (18000 + 100000) / 12 = 9833.33. If only the rate is bad, the interest
        // part is 0.00 and the result is principal over months; a bad loan or term returns "0.00".
        String amount = "0.00";
        try {
            Logger.d("loanStr:" + loanStr + ",rateStr:" + interestRateStr + ",durationStr:" + durationStr);
            String interest = calculateTotalInterest(loanStr, interestRateStr, durationStr);
            double d_interest = Double.parseDouble(interest);
            double d_loan = Double.parseDouble(loanStr);
            d_loan *= 10000;
            double d_duration = Double.parseDouble(durationStr);
            amount = decimalFormat.format((d_interest + d_loan) / d_duration);
        } catch (Exception e) {
            Logger.d("calculateSupply 抛出异常：" + e.getMessage());
        }
        return amount;
    }

    /**
     * 范围监听
     */

    private void addRangeWatcher(Context context, EditText editText, int minValue, int maxValue) {
        // Only the upper bound is enforced while typing, and minValue is not used by the watcher;
        // the lower bound is checked in submitApplication.
        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            /**
             * 数据变化
             */
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Logger.d("onTextChanged s:" + s.toString());
                try {
                    Editable editable = editText.getText();
                    if (!TextUtils.isEmpty(editable)) {
                        // Parsed as a double, so decimal input is also capped: typing 12.5 against
                        // a maximum of 12 replaces the text with "12".
                        double val = Double.parseDouble(editable.toString());
                        if (val > maxValue) {
                            // This setText re-enters the watcher; on that pass the value equals
                            // the maximum, so the text is not replaced again and the recursion
                            // stops.
                            editText.setText(maxValue + "");
                            Toast.makeText(context, "最大不能超过" + maxValue, Toast.LENGTH_SHORT).show();
                        }
                    }

                    // Keeps the cursor at the end after a replacement. Text that cannot be parsed,
                    // such as a lone ".", throws before this point and skips the updates below, so
                    // the previous figures stay shown.
                    editText.setSelection(editText.getText().length());
                    //更新利息总额和月供
                    interestTv.setText(calculateTotalInterest(getInputText(amountEdt), interestRate, getInputText(durationEdt)) + "");
                    // Both result views are recomputed from both inputs, whichever one changed,
                    // and show "0.00" when a value cannot be parsed.
                    monthTv.setText(calculateMonthlyPayment(getInputText(amountEdt), getInputText(durationEdt), interestRate) + "");
                } catch (Exception e) {
                    Logger.d("addRangeListener 抛出异常 exception:" + e.getMessage());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titlebar_left_img:
                finish();
                break;
            case R.id.loan_detail_rate_introduction_iv:
                toggleSection(rateIntroductionIv, rateIntroductionLayout);
                break;
            case R.id.loan_detail_apply_condition_iv:
                toggleSection(applyConditionIv, applyConditionLayout);
                break;
            case R.id.loan_detail_required_material_iv:
                toggleSection(requiredMaterialIv, requiredMaterialLayout);
                break;
            case R.id.loan_detail_btn:
                submitApplication();
                break;
        }
    }

    private void submitApplication() {
        // Checks run in order: login, then an existing requirement-book id, then integer input at
        // or above both minimums. The first failure shows a message and stops before any request
        // is made.
        if (MyApplication.currentUser == null) {
            showConfirmDialog("您还未登录!请先登录!", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getContext(), LoginActivity.class));
                }
            });
            return;
        }
        String f_id = MyApplication.currentUser.getNeedId();
        if (TextUtils.isEmpty(f_id)) {
            showToast("您还没有借款需求书!无法投递!");
            return;
        }
        String amount = getInputText(amountEdt);
        // Empty inputs become "0", so they fail the minimum check below unless that minimum is 0
        // or less.
        if (TextUtils.isEmpty(amount)) { amount = "0";}
        String duration = getInputText(durationEdt);
        if (TextUtils.isEmpty(duration)) {
            duration = "0";
        }

        try {
            int min = Integer.parseInt(minCredit);
            int minDeadlineInt = Integer.parseInt(minDeadline);
            // Integer parsing rejects decimal input such as "10.5" with the format-error toast,
            // even though the watcher accepted it.
            int amountValue = Integer.parseInt(amount);
            int durationValue = Integer.parseInt(duration);

            // Only one bound is reported per tap: a low amount is reset to minCredit, and the term
            // is not checked until the next tap. Upper bounds are not rechecked here and are left
            // to the watchers.
            if (amountValue < min) {
                showToast("金额不得低于" + minCredit + "万");
                amountEdt.setText(minCredit);
                return;
            } else if (durationValue < minDeadlineInt) {
                showToast("期限不得低于" + minDeadlineInt + "个月");
                durationEdt.setText(minDeadline);
                return;
            }
        } catch (Exception e) {
            showToast("额度或期限数据格式异常!" + e.getMessage());
            return;
        }

        // The request carries only the type code, the requirement-book id and the product id; the
        // entered amount and term are used for validation but are not sent.
        RequestBody body = new RequestParams()
                .put("type", "2")
                .put("f_id", f_id)
                .put("id", productId)
                .toRequestBody();
        addDisposable(MyApplication.getApi().deliverRequirementBook(body)
                .compose(RxSchedulers.io_main(getContext(), loadingDialog))
                .subscribeWith(new ActivitySubscriber(getContext(), loadingDialog) {
                    @Override
                    protected void onHandleSuccess(Object t) {
                        handleSubmitResponse((String) t);
                    }


                    protected void handleSubmitResponse(final String t) {
                        Logger.d("投递借款需求书页面 onHandleSuccess：" + t);
                        // When ResponseHelper does not handle the response, the server's
                        // "resultInfo" text is shown as a toast.
                        if (!ResponseHelper.handleResponse(LoanCompanyDetailActivity.this.getContext(), t)) {
                            JSONObject data = ResponseHelper.getData(t);
                            LoanCompanyDetailActivity.this.showToast(data.optString("resultInfo"));
                        }
                    }
                }));
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppUtils.getNonSystemPackages(getContext());
    }

    /**
     * 展开缩进布局
     */
    private void toggleSection(ImageView sectionIv, View section) {
        // Any state other than VISIBLE, including INVISIBLE, counts as collapsed and is expanded;
        // the arrow image is swapped to match.
        if (section.getVisibility() == View.VISIBLE) {
            sectionIv.setImageResource(R.drawable.ic_loan_detail_closed);
            section.setVisibility(View.GONE);
        } else {
            sectionIv.setImageResource(R.drawable.ic_loan_detail_opened);
            section.setVisibility(View.VISIBLE);
        }
    }
}
