/*
 * Decides at launch whether to show GuideActivity or go straight to MainActivity, based on
 * AppUtils.isFirstRunForVersion. It finishes itself on either path, so it does not stay in the
 * back stack.
 */
package com.calrolio.ui.start;

import android.content.Intent;
import android.os.Bundle;

import com.calrolio.R;
import com.calrolio.util.AppUtils;
import com.calrolio.base.BaseActivity;
import com.calrolio.ui.MainActivity;

/**
 * 闪屏页面
 */

public class SplashActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void onResume() {
        super.onResume();
        loadData();
    }

    @Override
    public void configureLayout() {
        layoutId = R.layout.activity_splash;
    }

    @Override
    public void initViewsAndData() {

        // The route is chosen as soon as setup runs; no delay is applied here.
        checkFirstRun();
    }

    public void checkFirstRun() {
        // True opens the guide, false opens the main screen.
        if(AppUtils.isFirstRunForVersion(getContext())){
            gotoGuide();
        }else {
            gotoMain();
        }
    }

    private void gotoGuide(){
        Intent intent = new Intent(this,GuideActivity.class);
        startActivity(intent);
        finish();
    }

    private void gotoMain(){
        Intent intent = new Intent(this,MainActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        //屏蔽掉返回事件
    }
}
