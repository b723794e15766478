/*
 * Menu of the user's loans: each of six entries opens its own list activity, and the back arrow
 * closes the screen.
 */
package com.calrolio.ui.account.myloan;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.calrolio.R;
import com.calrolio.base.BaseActivity;

public class MyLoanActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Integer status codes; LendingActivity sends STATUS_3 as the "status" parameter of its list
     * requests.
     */
    public static final int STATUS_0 = 0;
    public static final int STATUS_1 = 1;
    public static final int STATUS_2 = 2;
    public static final int STATUS_3 = 3;
    public static final int STATUS_4 = 4;
    public static final int STATUS_5 = 5;

    @Override
    public void configureLayout() {
        layoutId = R.layout.activity_my_loan;
        hasTitleBar = true;
    }

    @Override
    protected void initViewsAndData() {
        setImmersive(false);
        TextView titleView = (TextView) findView(R.id.titlebar_center_tv);
        titleView.setText("我的贷款");
        View back = findView(R.id.titlebar_left_img);
        back.setOnClickListener(this);
        // All six entries share this activity as their listener and are told apart by view id in
        // onClick.
        findView(R.id.my_loan_order).setOnClickListener(this);
        findView(R.id.my_loan_docking).setOnClickListener(this);
        findView(R.id.my_loan_approval).setOnClickListener(this);
        findView(R.id.my_loan_lending).setOnClickListener(this);
        findView(R.id.my_loan_refuse).setOnClickListener(this);
        findView(R.id.my_loan_completed).setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // Each entry starts its activity with a plain Intent carrying no extras, so every list
        // screen picks its own request data. Other views fall through the empty default.
        switch (v.getId()) {
            case R.id.titlebar_left_img:
                finish();
                break;
            case R.id.my_loan_order://订单中
                startActivity(new Intent(getContext(), OrderActivity.class));
                break;
            case R.id.my_loan_docking://对接中
                startActivity(new Intent(getContext(), DockingActivity.class));
                break;
            case R.id.my_loan_approval://审批中
                startActivity(new Intent(getContext(), ApprovalsActivity.class));
                break;
            case R.id.my_loan_lending://放款中
                startActivity(new Intent(getContext(), LendingActivity.class));
                break;
            case R.id.my_loan_refuse://已拒绝
                startActivity(new Intent(getContext(), RefuseActivity.class));
                break;
            case R.id.my_loan_completed://已完成
                startActivity(new Intent(getContext(), CompletedActivity.class));
                break;
            default:
        }
    }

}
