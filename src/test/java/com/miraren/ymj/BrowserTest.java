/*
 * Tests SelItemWeb as the post detail screen's buy button opens it, so each case uses the intent
 * the app builds rather than one made by hand. The first case checks which page loads first, which
 * links leave for another app and what the open-outside button hands on. The second walks the
 * toolbar buttons against a history pushed into the shadow WebView.
 */
package com.miraren.ymj;

import android.content.Intent;
import android.webkit.WebView;

import com.miraren.ymj.views.benefit.PostDetailActivity;
import com.miraren.ymj.views.benefit.SelItemWeb;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BrowserTest extends AppTest {

    /** The browser as the post page's buy button starts it. */
    private static SelItemWeb browser() throws Exception {
        // The post's real_item_url is the page the browser is expected to load first.
        post(4, "电饭煲");
        PostDetailActivity page = PostDetailTest.open();
        page.findViewById(R.id.bot_buy_btn).performClick();
        // The intent is taken from the page's own shadow, so it keeps the extras the buy button
        // set.
        Intent intent = shadowOf(page).getNextStartedActivity();
        return Robolectric.buildActivity(SelItemWeb.class, intent).setup().get();
    }

    @Test
    public void opensTheItemAndHandsThePageOnScreenToTheBrowser() throws Exception {
        SelItemWeb web = browser();
        WebView view = web.findViewById(R.id.webView1);
        ShadowWebView shadow = shadowOf(view);
        assertEquals("https://item.jd.com/4.html", shadow.getLastLoadedUrl());

        // A link with a non-web scheme is claimed by the client, which returns true and starts an
        // activity whose data is that same address.
        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(view, "scheme://item?id=4"));
        assertEquals("scheme://item?id=4", shadowOf(web).getNextStartedActivity().getDataString());
        // An https link returns false, so the WebView loads it itself.
        assertFalse(shadow.getWebViewClient().shouldOverrideUrlLoading(view, "https://item.m.jd.com/cart"));
        shadow.getWebViewClient().onPageStarted(view, "https://item.m.jd.com/cart", null);
        // A blank page starting after the cart must not replace it as the current page, because
        // the open button below still hands on the cart address.
        shadow.getWebViewClient().onPageStarted(view, "about:blank", null);
        web.findViewById(R.id.webView_btn).performClick();
        Intent open = shadowOf(web).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("https://item.m.jd.com/cart", open.getDataString());
    }

    @Test
    public void buttonsWalkHistoryReloadAndClose() throws Exception {
        SelItemWeb web = browser();
        ShadowWebView shadow = shadowOf((WebView) web.findViewById(R.id.webView1));
        // With two entries pushed, the view sits at the second, so back is possible and forward is
        // not.
        shadow.pushEntryToHistory("https://item.jd.com/4.html");
        shadow.pushEntryToHistory("https://item.m.jd.com/cart");

        // Forward with nothing ahead only shows a toast.
        web.findViewById(R.id.forword_btn).performClick();
        assertEquals("不能往前啦！", ShadowToast.getTextOfLatestToast());
        web.findViewById(R.id.refresh_btn).performClick();
        assertEquals(1, shadow.getReloadInvocations());

        // Back with history calls goBack and keeps the screen open.
        web.findViewById(R.id.back_btn).performClick();
        assertEquals(1, shadow.getGoBackInvocations());
        assertFalse(web.isFinishing());
        web.findViewById(R.id.forword_btn).performClick();
        assertEquals(1, shadow.getGoForwardInvocations());
        // After goBack and goForward the view is at the second entry again: one back reaches the
        // first entry, and the next, with nothing behind it, finishes the screen.
        web.findViewById(R.id.back_btn).performClick();
        web.findViewById(R.id.back_btn).performClick();
        assertTrue(web.isFinishing());

        // A fresh screen from the same intent tests close_btn on its own, since the first one is
        // already finishing.
        SelItemWeb other = Robolectric.buildActivity(SelItemWeb.class, web.getIntent()).setup().get();
        other.findViewById(R.id.close_btn).performClick();
        assertTrue(other.isFinishing());
    }
}
