/*
 * Stand-in for com.bigkoo.convenientbanner.holder.Holder of the ConvenientBanner library (not served
 * here). Written from the project's BannerViewHolder and HomeFragment.
 */
package com.bigkoo.convenientbanner.holder;

import android.content.Context;
import android.view.View;

/** Makes the view of one banner page, then shows a data item in it. */
public interface Holder<T> {
    View createView(Context context);

    void UpdateUI(Context context, int position, T data);
}
