/*
 * Seeds post, discount_item and jiukuai_item records with chosen click counts and ages, opens
 * RankActivity from the home menu, and checks that each of its three tabs lists records from the
 * last 24 hours ranked by clicks. tab switches the ViewPager and reads the RecyclerView from the
 * fragment its adapter returns, so it must follow setup() and idle(). rows keeps only the given
 * strings in view order, which lets a test compare rank tags and titles without the other row
 * text.
 */
package com.miraren.ymj;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.miraren.ymj.views.home.MainActivity;
import com.miraren.ymj.views.jiukuai.JiukuaiFragmentAdapter;
import com.miraren.ymj.views.rank.RankActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class RankTest extends AppTest {

    private static final long HOUR = 3600000L;

    private static void item(String cls, int id, int clicks, long age) throws AVException {
        // Every record gets both id fields and its age as createdAt, so one helper seeds all three
        // classes.
        save(cls, "post_id", id, "discount_id", id, "title", "T" + id, "click_num", clicks, "image", "", "cid", 0,
                "shop_type", 0, "price", 9.9, "discount_price", 9.9, "quan_price", 5, "quan_url", "https://q.example/" + id,
                "real_item_url", "https://item.taobao.com/item.htm?id=" + id, "createdAt", new Date(System.currentTimeMillis() - age));
    }

    /** The list of tab i, after showing that tab. */
    private static RecyclerView tab(RankActivity rank, int i) {
        ViewPager pager = rank.findViewById(R.id.vp_FindFragment_pager);
        // idle() after switching lets the newly shown page load before its fragment view is read.
        pager.setCurrentItem(i);
        idle();
        return ((JiukuaiFragmentAdapter) pager.getAdapter()).getItem(i).getView().findViewById(R.id.can_content_view);
    }

    /** The rank tags and titles of the first rows shown. */
    private static List<String> rows(RecyclerView list, String... keep) {
        List<String> texts = texts(list);
        // retainAll keeps both order and duplicates, so a string shown twice appears twice in the
        // result.
        texts.retainAll(Arrays.asList(keep));
        return texts;
    }

    @Test
    public void menuOpensTheLastDaysRankingsByClicks() throws Exception {
        // Posts 1 to 21 get as many clicks as their id; post 21 is 22 hours old and still inside
        // the window, while post 30, with 100 clicks at 26 hours, must be left out.
        for (int i = 1; i <= 21; i++) {
            item("post", i, i, i == 21 ? 22 * HOUR : 0);
        }
        item("post", 30, 100, 26 * HOUR);
        for (String cls : new String[]{"discount_item", "jiukuai_item"}) {
            // In each item class only items 1 and 2 fall inside the window, and item 2 has more
            // clicks.
            item(cls, 1, 1, 22 * HOUR);
            item(cls, 2, 5, 0);
            item(cls, 3, 100, 26 * HOUR);
        }
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        home.findViewById(R.id.rank).performClick();
        Intent intent = next();
        assertEquals(RankActivity.class.getName(), intent.getComponent().getClassName());
        RankActivity rank = Robolectric.buildActivity(RankActivity.class, intent).setup().get();
        idle();

        assertEquals("24小时热门排行榜，实时更新", ((TextView) rank.findViewById(R.id.update_num)).getText().toString());
        assertEquals(Arrays.asList("全网优惠", "淘券", "9.9元包邮"), texts(rank.findViewById(R.id.tab_FindFragment_title)));
        RecyclerView posts = tab(rank, 0);
        // 21 posts fall inside the window, but only 20 rows show, led by T21 and T20 by clicks.
        assertEquals(20, posts.getAdapter().getItemCount());
        assertEquals(Arrays.asList("No.1", "T21", "No.2", "T20"), rows(posts, "No.1", "No.2", "T21", "T20", "T30").subList(0, 4));
        for (int i = 1; i <= 2; i++) {
            RecyclerView list = tab(rank, i);
            assertEquals(2, list.getAdapter().getItemCount());
            // Both item tabs rank T2 above T1; on the third tab each title comes before its tag in
            // view order, so the expected lists differ.
            assertEquals(i == 1 ? Arrays.asList("No.1", "T2", "No.2", "T1") : Arrays.asList("T2", "No.1", "T1", "No.2"),
                    rows(list, "No.1", "No.2", "T1", "T2", "T3"));
        }
    }

    @Test
    public void couponRowOpensItsItemPageAndBackFinishes() throws Exception {
        item("discount_item", 7, 3, 0);
        RankActivity rank = Robolectric.buildActivity(RankActivity.class).setup().get();
        idle();
        // Tapping the first coupon row opens its item URL in a browser, and back must finish the
        // activity.
        tab(rank, 1).getChildAt(0).performClick();
        browserAt("https://item.taobao.com/item.htm?id=7", next());

        rank.findViewById(R.id.back_btn).performClick();
        assertTrue(rank.isFinishing());
    }
}
