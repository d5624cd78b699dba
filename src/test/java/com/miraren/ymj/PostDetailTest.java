/*
 * Checks how PostDetailActivity fills its title and shop name from a post, and how its share, buy
 * and embedded-link actions start intents. Each of those actions, like opening the page, raises
 * the stored click_num. fetch reads the first post record back through AVQuery and idle(), so open
 * and clicks see the stored state rather than the object the page holds. Each test that needs a
 * post saves exactly one, so that first record is the one under test.
 */
package com.miraren.ymj;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.GetCallback;
import com.miraren.ymj.views.benefit.PostDetailActivity;
import com.miraren.ymj.views.home.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PostDetailTest extends AppTest {

    /** The post as the cloud holds it now. */
    static AVObject fetch() {
        // A one-slot array lets the anonymous callback hand its result out; it stays null when the
        // query finds nothing or fails.
        AVObject[] got = new AVObject[1];
        new AVQuery<>("post").getFirstInBackground(new GetCallback<AVObject>() {
            @Override
            public void done(AVObject o, AVException e) {
                got[0] = o;
            }
        });
        // idle() lets the background query deliver its callback before the slot is read.
        idle();
        return got[0];
    }

    static PostDetailActivity open() {
        Intent intent = new Intent().putExtra("postData", fetch());
        PostDetailActivity page = Robolectric.buildActivity(PostDetailActivity.class, intent).setup().get();
        idle();
        return page;
    }

    private static int clicks() {
        return fetch().getInt("click_num");
    }

    private static Intent share(Activity page, int button, int platform) {
        page.findViewById(button).performClick();
        // Each share button must show a list dialog titled 分享到; clicking an item by index is
        // expected to start a chooser that wraps a plain ACTION_SEND, which is unwrapped and
        // returned.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("分享到", shadowOf(dialog).getTitle());
        shadowOf(dialog).clickOnItem(platform);
        Intent chooser = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send;
    }

    @Test
    public void feedTapOpensThePostAndCountsAClick() throws Exception {
        save("post", "post_id", 3, "title", "A|tdd|B", "image", "", "shop_type", 5, "cid", 0,
                "real_item_url", "https://detail.tmall.com/3", "click_num", 5, "content", "");
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        RecyclerView feed = home.findViewById(R.id.can_content_view);
        // The single saved post sits at adapter position 3 of the feed.
        feed.findViewHolderForAdapterPosition(3).itemView.performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        PostDetailActivity page = Robolectric.buildActivity(PostDetailActivity.class, intent).setup().get();
        idle();

        // The pipe-separated title A|tdd|B shows as its outer parts joined by two spaces, and
        // shop_type 5 shows as 天猫.
        assertEquals("A  B", ((TextView) page.findViewById(R.id.post_title)).getText().toString());
        assertEquals("天猫", ((TextView) page.findViewById(R.id.shopName)).getText().toString());
        // Opening from the feed raised click_num from the saved 5 to 6.
        assertEquals(6, clicks());
    }

    @Test
    public void sharesBuyAndLinkTapsOpenTheirPagesAndCount() throws Exception {
        save("post", "post_id", 8, "title", "A|tdd|B", "image", "", "shop_type", 18, "cid", 0,
                "real_item_url", "https://item.jd.com/8.html", "click_num", 0,
                "content", "<p>立减10%<a href=\"https://coupon.jd.com/8\">领券</a></p>");
        PostDetailActivity page = open();
        // shop_type 18 falls to the 其他 label; opening the page alone counts one click, from 0 to
        // 1.
        assertEquals("其他", ((TextView) page.findViewById(R.id.shopName)).getText().toString());
        assertEquals(1, clicks());

        String url = "http://www.deals.example/post_detail/8.html";
        // Both share buttons link the same URL built from post_id 8 but word the text differently;
        // each share adds one click, giving 2 and then 3.
        Intent top = share(page, R.id.share_btn, 0);
        assertEquals("惠购坊 - 省下钱，去做更多有意义的事！ " + url, top.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("A", top.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(2, clicks());
        Intent bottom = share(page, R.id.bot_share_btn, 0);
        assertEquals("A " + url + " (来自#优买集#)", bottom.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(3, clicks());

        // The buy button opens the item URL, and the count goes from 3 to 6, three more for this
        // single tap.
        page.findViewById(R.id.bot_buy_btn).performClick();
        browserAt("https://item.jd.com/8.html", next());
        assertEquals(6, clicks());

        TextView desc = page.findViewById(R.id.post_desc);
        // The HTML content is shown with its tags dropped and its anchor turned into a
        // ClickableSpan; clicking the first span opens the coupon URL and counts one more click,
        // reaching 7.
        assertTrue(desc.getText().toString().contains("立减10%领券"));
        Spanned text = (Spanned) desc.getText();
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(desc);
        browserAt("https://coupon.jd.com/8", next());
        assertEquals(7, clicks());
    }

    @Test
    public void noPostExtraLeavesThePageEmpty() {
        PostDetailActivity page = Robolectric.buildActivity(PostDetailActivity.class).setup().get();
        // Without a postData extra the page must still start, and the title stays empty.
        assertEquals("", ((TextView) page.findViewById(R.id.post_title)).getText().toString());
    }
}
