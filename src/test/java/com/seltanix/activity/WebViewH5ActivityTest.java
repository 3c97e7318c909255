package com.seltanix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.seltanix.testsupport.Shop;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The promotion page: the server's page, whose script opens a product through the app's interface. */
@RunWith(RobolectricTestRunner.class)
public class WebViewH5ActivityTest {

    @Test
    public void promotionPageScriptOpensTheTappedProduct() throws Exception {
        Shop.start();
        WebViewH5Activity page = Robolectric.buildActivity(WebViewH5Activity.class).setup().get();
        WebView web = page.findViewById(R.id.web_view);
        String url = shadowOf(web).getLastLoadedUrl();
        assertEquals("http://www.mall.example/mobilestation/active-one/active-list.html", url);
        assertTrue(web.getSettings().getJavaScriptEnabled());

        String html;
        try (InputStream in = new URL(url).openStream()) {
            html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        assertTrue(html.contains("<li id=\"p12\"><img src=\"http://www.images.example/images/p12.png\" width=\"80\"> 棒球帽 ￥69.00</li>"));
        assertSame(page, shadowOf(web).getJavascriptInterface("test"));
        assertTrue(WebViewH5Activity.class.getMethod("hello", String.class).isAnnotationPresent(JavascriptInterface.class));
        String[][] taps = {{"12", "productId=12&ptypeId=5&accessoryId=2&clothingId=52&productNo=A5201"},
                {"7", "productId=7&ptypeId=3&clothingId=31&productNo=S3101"}};
        for (String[] tap : taps) {
            Matcher script = Pattern.compile("getElementById\\('p" + tap[0]
                    + "'\\)\\.onclick = function \\(\\) \\{ window\\.test\\.hello\\('([^']*)'\\); \\}").matcher(html);
            assertTrue(script.find());
            assertEquals(tap[1], script.group(1));
            page.hello(script.group(1));
            Intent details = shadowOf(page).getNextStartedActivity();
            assertEquals(GoodsDetailsActivity.class.getName(), details.getComponent().getClassName());
            assertEquals("http://www.mall.example/product/queryPartProduct?" + tap[1], details.getStringExtra("url"));
        }
    }
}
