/*
 * Shows a swipeable series of full-screen guide images and opens MainActivity when the user lifts
 * a finger on the last page. buildGuidePages creates one ImageView per entry of guideImageIds and
 * stores them in pageViews. GuidePagerAdapter then serves those same views to the ViewPager that
 * initViewPager configures. Page selections feed updatePoints, which moves the disabled state
 * across the optional point indicators. An AreaDao is opened during setup and closed in onDestroy,
 * and the back key is swallowed.
 */
package com.calrolio.ui.start;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.orhanobut.logger.Logger;
import com.calrolio.R;
import com.calrolio.helper.area.AreaDao;
import com.calrolio.util.DensityUtils;
import com.calrolio.util.ImageLoader;
import com.calrolio.util.helper.LogHelper;
import com.calrolio.base.BaseActivity;
import com.calrolio.ui.MainActivity;
import com.calrolio.view.transforms.CubeOutTransformer;

import java.util.ArrayList;

/**
 * 引导页面(view1,view2,...,view3)
 */

public class GuideActivity extends BaseActivity {

    private ViewPager pager;
    /**
     * Filled once by buildGuidePages in guideImageIds order; the adapter hands out these same
     * instances instead of creating pages.
     */
    private ArrayList<View> pageViews;

    /**
     * Opened in initViewsAndData and closed in onDestroy, so it stays open from setup until the
     * activity is destroyed.
     */
    private AreaDao areaDao;

    //是否显示小圆点
    private boolean showPointIndicator = false;
    //小点
    private ImageView[] pointViews;
    //当前点
    private int currentPoint;
    //小点容器
    private LinearLayout pointContainer;

    //引导页图片
    private int[] guideImageIds = { R.drawable.icon_guide1, R.drawable.icon_guide2,R.drawable.icon_guide3,R.drawable.icon_guide4};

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
        layoutId = R.layout.activity_guide;
    }

    @Override
    public void onBackPressed() {
        //屏蔽掉返回事件
    }

    @Override
    public void initViewsAndData() {
        // Pages are built before the pager gets its adapter, so the adapter reports the full page
        // count from the start; getCount would otherwise report 0.
        buildGuidePages();
        initViewPager();

        areaDao=new AreaDao();
        areaDao.open();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        areaDao.close();
    }

    public void buildGuidePages() {
        pageViews = new ArrayList<>();

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // One page per image id: with the four ids declared above, pages get tags 0 to 3, matching
        // their pager positions.
        for (int i = 0; i < guideImageIds.length; i++) {
            ImageView iv = new ImageView(this);
            iv.setLayoutParams(lp);
            // Every bitmap is decoded up front and held through pageViews. FIT_XY then stretches
            // each image to fill its page whatever its aspect ratio.
            iv.setImageDrawable(new BitmapDrawable(getResources(), ImageLoader.decodeResourceBitmap(getContext(), guideImageIds[i])));
            iv.setScaleType(ImageView.ScaleType.FIT_XY);
            iv.setTag(i);
            pageViews.add(iv);
        }

        new Thread(){
            @Override
            public void run() {
               LogHelper.log("TEST");
            }
        }.start();

        initPointIndicators();
    }

    public void initViewPager() {
        pager = findView(R.id.guide_viewpager);
        pager.setAdapter(new GuidePagerAdapter());
        //pager加载动画
        pager.setPageTransformer(true, new CubeOutTransformer());
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                updatePoints(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Platform paging slop in pixels for this display, used below to classify a move as small.
        final int touchSlop= ViewConfiguration.get(this).getScaledPagingTouchSlop();

        pager.setOnTouchListener(new View.OnTouchListener() {
            float curPosX=0;
            float curPosY=0;
            int   moveState=0; //0:未移动过 －1：已移动

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    // 用户按下
                    case MotionEvent.ACTION_DOWN:
                        // Each gesture starts fresh: the press point becomes the origin for the
                        // distances measured on move events.
                        moveState=0;
                        curPosX=event.getX();
                        curPosY=event.getY();
                        break;
                    // 用户滑动
                    case MotionEvent.ACTION_MOVE:
                        float dx=Math.abs(event.getX()-curPosX);
                        float dy=Math.abs(event.getY()-curPosY);

                        Logger.d("move xDiff:"+dx+",mTouchSlop:"+touchSlop);
                        // A move stays in state 0 only while the horizontal distance is under the
                        // slop and at least the vertical distance. For example, with a slop of 16,
                        // dx 10 and dy 4 keep 0, while dx 20 or dy 12 set -1.
                        if(dx<touchSlop && dx>=dy){
                            moveState = 0;
                            break;
                        }
                        moveState = -1;
                        break;
                    // Any release while the last page is current opens MainActivity and finishes
                    // this activity; with four images that is position 3.
                    case MotionEvent.ACTION_UP:
                        if(pager.getCurrentItem()==guideImageIds.length-1) {
                            startActivity(new Intent(GuideActivity.this, MainActivity.class));
                            finish();
                        }else{
                            break;
                        }
                        break;
                }
                // Returning false leaves the event unconsumed, so ViewPager still handles the
                // swipe itself.
                return false;
            }
        });
    }


    /**
     * 初始化小圆点
     */
    private void initPointIndicators() {
        // Runs only when showPointIndicator is true. With its declared value of false, pointViews
        // and pointContainer stay null, and updatePoints checks the same flag before using them.
        if(showPointIndicator) {
            pointContainer = findView(R.id.guide_point_root);
            pointViews = new ImageView[guideImageIds.length];
            for (int i = 0; i < guideImageIds.length; i++) {
                ImageView iv = new ImageView(this);
                iv.setImageResource(R.drawable.selecter_point);
                iv.setClickable(true);
                int padding = DensityUtils.dp2px(getContext(), 15);
                iv.setPadding(padding, padding, padding, padding);

                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                lp.gravity = Gravity.CENTER_VERTICAL;
                pointContainer.addView(iv, lp);

                // Reading the point back by child index assumes guide_point_root starts empty; an
                // existing child would shift every index.
                pointViews[i] = (ImageView) pointContainer.getChildAt(i);
                pointViews[i].setEnabled(true);
                pointViews[i].setTag(i);
            }

            //启示位置
            currentPoint = 0;
            pointViews[currentPoint].setEnabled(false);

            if(!showPointIndicator)
                pointContainer.setVisibility(View.GONE);
        }
    }

    /**
     * 滑动页面后，调整小圆点的显示状态
     */
    private void updatePoints(int position) {
        if(showPointIndicator) {
            // Out-of-range positions and a reselected current page return early, so exactly one
            // point stays disabled.
            if (position < 0 || position > guideImageIds.length - 1 || currentPoint == position) {
                return;
            }

            //最后一页不显示小点
            if (position == pointViews.length - 1) {
                pointContainer.setVisibility(View.GONE);
            } else {
                pointContainer.setVisibility(View.VISIBLE);
            }

            // For example, moving from page 1 to page 3 with four pages hides the row, disables
            // point 3, enables point 1 and stores 3.
            pointViews[position].setEnabled(false);
            pointViews[currentPoint].setEnabled(true);

            currentPoint = position;
        }
    }

    private class GuidePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // Null-safe, so the adapter reports no pages before buildGuidePages has run.
            return pageViews != null ? pageViews.size() : 0;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = pageViews.get(position);
            // The stored view is attached again here, and destroyItem detaches the same instance.
            // Because a View can have only one parent, that removal must happen before the view is
            // added back.
            container.addView(view, 0);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(pageViews.get(position));
        }
    }
}
