package com.calrolio.ui.home.model;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bigkoo.convenientbanner.a.b_2;
import com.calrolio.R;
import com.calrolio.util.ImageLoader;

/**
 * Description: banner图视图
 */

public class BannerViewHolder implements b_2<BannerBean> {
    /**
     * Set by the view-creating a(Context); the binding a(...) on the same instance must run after
     * it.
     */
    private ImageView imageView;

    @Override
    public View a(Context context) {
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        return imageView;
    }

    @Override
    public void a(Context context, int position, BannerBean data) {
        // data must not be null; the same default banner drawable is passed for both image slots.
        ImageLoader.loadImageWithPlaceholder(context, data.getImageUrl(), imageView, R.drawable.icon_default_banner, R.drawable.icon_default_banner);
    }
}
