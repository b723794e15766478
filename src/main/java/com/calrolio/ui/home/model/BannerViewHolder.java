package com.calrolio.ui.home.model;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bigkoo.convenientbanner.holder.Holder;
import com.calrolio.R;
import com.calrolio.util.ImageLoader;

/**
 * Description: banner图视图
 */

public class BannerViewHolder implements Holder<BannerBean> {
    /**
     * Set by the view-creating createView(Context); the binding UpdateUI(...) on the same instance must run after
     * it.
     */
    private ImageView imageView;

    @Override
    public View createView(Context context) {
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        return imageView;
    }

    @Override
    public void UpdateUI(Context context, int position, BannerBean data) {
        // data must not be null; the same default banner drawable is passed for both image slots.
        ImageLoader.loadImageWithPlaceholder(context, data.getImageUrl(), imageView, R.drawable.icon_default_banner, R.drawable.icon_default_banner);
    }
}
