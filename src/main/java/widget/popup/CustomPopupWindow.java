/*
 * A PopupWindow that also adds a coloured mask view to the anchor's root FrameLayout when shown as
 * a dropdown, starting just below the anchor; dismiss removes the mask. Call setMaskColor before
 * initMask, because the colour is applied when the mask view is made; without initMask no mask
 * appears. setMaskHeight and setAnchorView take effect at the next showAsDropDown.
 */
package widget.popup;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

/**
 * 下拉弹窗，弹出时在锚点视图下方铺一层半透明遮罩，关闭时移除遮罩
 */
public class CustomPopupWindow extends PopupWindow {

    /**
     * MATCH_PARENT by default, so the mask reaches from the anchor's bottom edge down to the
     * bottom of the root.
     */
    private int maskHeight = ViewGroup.LayoutParams.MATCH_PARENT;
    private int maskColor = Color.TRANSPARENT;
    private View maskView;
    /** 遮罩放在这个视图的下方；未设置时用 showAsDropDown 的锚点 */
    private View anchorView;

    public CustomPopupWindow(View contentView, int width, int height) {
        super(contentView, width, height);
    }

    public void setMaskHeight(int maskHeight) {
        this.maskHeight = maskHeight;
    }

    public void setMaskColor(int maskColor) {
        this.maskColor = maskColor;
    }

    /**
     * 按设置的颜色创建遮罩视图
     */
    public void initMask() {
        maskView = new View(getContentView().getContext());
        maskView.setBackgroundColor(maskColor);
    }

    public void setAnchorView(View anchorView) {
        this.anchorView = anchorView;
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff) {
        // The mask is added before the popup shows, so it sits beneath the popup window rather
        // than over it.
        showMask(anchorView != null ? anchorView : anchor);
        super.showAsDropDown(anchor, xoff, yoff);
    }

    @Override
    public void dismiss() {
        removeMask();
        super.dismiss();
    }

    /**
     * 把遮罩加到锚点所在窗口的根视图上，顶边对齐锚点的底边
     */
    private void showMask(View anchor) {
        // Removed first, so a second show without a dismiss does not add a view that already has a
        // parent; addView rejects such a view.
        removeMask();
        // Only a FrameLayout root is used, because the mask is placed with FrameLayout margins.
        // With any other root the popup shows without a mask.
        if (maskView == null || !(anchor.getRootView() instanceof FrameLayout)) {
            return;
        }
        FrameLayout root = (FrameLayout) anchor.getRootView();
        int[] anchorLocation = new int[2];
        int[] rootLocation = new int[2];
        anchor.getLocationInWindow(anchorLocation);
        root.getLocationInWindow(rootLocation);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, maskHeight);
        // Distance from the root's top to the anchor's bottom. An anchor at y 200 in the window, a
        // root at y 0 and an anchor height of 48 give a top margin of 248.
        params.topMargin = anchorLocation[1] - rootLocation[1] + anchor.getHeight();
        root.addView(maskView, params);
    }

    private void removeMask() {
        // Safe to call when no mask was made or it was never added; dismiss and showMask both rely
        // on that.
        if (maskView != null && maskView.getParent() instanceof ViewGroup) {
            ((ViewGroup) maskView.getParent()).removeView(maskView);
        }
    }
}
