/*
 * Checks that a web page can open the share panel by navigating to a goto/openSharePanel link. The
 * web view's client intercepts the link and builds a share from the shareUrl and shareContent
 * query values. ShareAction.lastOpened gives the panel opened last.
 */
package com.calrolio.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.calrolio.R;
import com.calrolio.ui.WebViewActivity;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShareHelperTest {

    @Test
    public void aPageAskingToShareOpensTheSharePanelWithItsLinkAndText() {
        Intent intent = new Intent().putExtra("url", "http://www.loanportal.example/h5/invite.html");
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        String link = "http://www.loanportal.example/h5/invite.html?from=10001";
        // Calls the client's shouldOverrideUrlLoading directly, as the web view would on
        // navigation; true means the app handled the link instead of loading it.
        boolean handled = shadowOf(web.webView).getWebViewClient().shouldOverrideUrlLoading(web.webView,
                "http://www.loanportal.example/goto/openSharePanel?shareUrl=" + android.net.Uri.encode(link)
                        + "&shareContent=" + android.net.Uri.encode("借款就上这里"));

        assertTrue(handled);
        // The same text serves as the share text, title and description, and the thumbnail is the
        // app's share icon.
        ShareAction share = ShareAction.lastOpened;
        assertEquals(web, share.getActivity());
        assertEquals("借款就上这里", share.getText());
        assertEquals(link, share.getMedia().getUrl());
        assertEquals("借款就上这里", share.getMedia().getTitle());
        assertEquals("借款就上这里", share.getMedia().getDescription());
        assertEquals(R.drawable.ic_share_icon, share.getMedia().getThumb().getResId());
        // The panel lists five targets in exactly this order.
        assertEquals(Arrays.asList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.SINA, SHARE_MEDIA.QQ,
                SHARE_MEDIA.QZONE), share.getDisplayList());
    }
}
