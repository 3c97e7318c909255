/*
 * Checks that the promotion page loads the server's activity list and exposes WebViewH5Activity to
 * its script under the name "test". Calling hello as the script would starts GoodsDetailsActivity
 * with a product-query URL built from the tapped product's query string.
 */
package com.seltanix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The promotion page: the server's page, whose script opens a product through the app's interface. */
@RunWith(RobolectricTestRunner.class)
public class WebViewH5ActivityTest {

    @Test
    public void promotionPageScriptOpensTheTappedProduct() {
        WebViewH5Activity page = Robolectric.buildActivity(WebViewH5Activity.class).setup().get();
        WebView web = page.findViewById(R.id.web_view);
        assertEquals("http://www.mall.example/mobilestation/active-one/active-list.html", shadowOf(web).getLastLoadedUrl());
        // assertSame shows the activity itself is the interface object, so the script's calls run
        // on it.
        assertSame(page, shadowOf(web).getJavascriptInterface("test"));
        // what the page's script hands to window.test.hello for a tapped product
        String[] taps = {"productId=12&ptypeId=5&accessoryId=2&clothingId=52&productNo=A5201",
                "productId=7&ptypeId=3&clothingId=31&productNo=S3101"};
        for (String tap : taps) {
            // hello is called directly, as the script would call it; the second tap has no
            // accessoryId and is still accepted.
            page.hello(tap);
            Intent details = shadowOf(page).getNextStartedActivity();
            assertEquals(GoodsDetailsActivity.class.getName(), details.getComponent().getClassName());
            // The query string is appended unchanged after the "?" of the product endpoint.
            assertEquals("http://www.mall.example/product/queryPartProduct?" + tap, details.getStringExtra("url"));
        }
    }
}
