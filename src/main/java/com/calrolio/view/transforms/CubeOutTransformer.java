/*
 * Turns pages like the outside of a cube: each page rotates 90 degrees per unit of swipe position
 * about the edge it shares with its neighbour.
 */
package com.calrolio.view.transforms;

import android.view.View;
import com.ToxicBakery.viewpager.transforms.ABaseTransformer;

public class CubeOutTransformer extends ABaseTransformer {

    @Override
    protected void onTransform(View view, float position) {
        // Pages left of centre hinge on their right edge and the others on their left, so two
        // neighbours turn about the same edge.
        view.setPivotX(position < 0F ? view.getWidth() : 0F);
        view.setPivotY(view.getHeight() * 0.5F);
        // Position -1 gives -90 degrees, 0 leaves the page flat and 0.5 gives 45.
        view.setRotationY(90F * position);
    }

    @Override
    public boolean isPagingEnabled() {
        return true;
    }
}
