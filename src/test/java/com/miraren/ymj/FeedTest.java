/*
 * Exercises the home screen's feeds against rows saved in each test: the post feed (tab 0), the
 * coupon feed (tab 1) and the 9.9 feed (tab 2), whose list sits in the first page of a category
 * ViewPager. tab builds one MainActivity per test on first use and switches it by index, so later
 * calls reuse the same screen. feed finds the fragment that holds the list, and rows and names lay
 * that list out tall enough to bind every row and turn the rows into comparable strings. Most
 * cases save their data before opening a tab, so the tab's first load already sees it.
 */
package com.miraren.ymj;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.canyinghao.canrefresh.CanRefreshLayout;
import com.miraren.ymj.views.benefit.PostDetailActivity;
import com.miraren.ymj.views.benefit.SelItemWeb;
import com.miraren.ymj.views.home.MainActivity;
import com.miraren.ymj.views.home.TabDB;
import com.miraren.ymj.views.rank.RankActivity;
import com.miraren.ymj.views.search.SearchActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import static android.view.View.MeasureSpec.EXACTLY;
import static android.view.View.MeasureSpec.makeMeasureSpec;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The home screen's three list feeds, each started as MainActivity's tab. */
public class FeedTest extends AppTest {

    /**
     * Milliseconds in a day, used to back-date createdAt.
     */
    private static final long DAY = 86400000L;
    /**
     * Tab titles in tab order; each one is also the fragment tag that tab looks up.
     */
    private static final String[] FEEDS = {"优惠精选", "淘券直播", "九块邮"};
    /**
     * Built on first use by tab and reused for the rest of the test;
     * aRestoredJiukuaiTabKeepsItsCategory sets it directly after recreate.
     */
    private MainActivity home;

    private Fragment tab(int i, String tag) {
        home = home != null ? home : Robolectric.buildActivity(MainActivity.class).setup().get();
        home.setCurrentTab(i);
        // Idling lets the tab's first page load before its fragment is read.
        idle();
        return home.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private static RecyclerView list(Fragment f) {
        return f.getView().findViewById(R.id.can_content_view);
    }

    /** Lays the whole list out, so that every row is bound. */
    private static List<View> rows(Fragment f) {
        RecyclerView list = list(f);
        // A 100000-pixel height keeps every row on screen, so findViewHolderForAdapterPosition
        // returns a holder for each position instead of null.
        list.measure(makeMeasureSpec(1080, EXACTLY), makeMeasureSpec(100000, EXACTLY));
        list.layout(0, 0, 1080, 100000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            rows.add(list.findViewHolderForAdapterPosition(i).itemView);
        }
        return rows;
    }

    /** Names each row by the first of ids it holds: its text, or the view's id name. */
    private static List<String> names(Fragment f, int... ids) {
        List<String> names = new ArrayList<>();
        for (View row : rows(f)) {
            for (int id : ids) {
                // The first id a row contains decides its name, so header rows and item rows can
                // be named in one call; for example, the menu header gives GridLayout and a post
                // row gives its title.
                View v = row.findViewById(id);
                if (v != null) {
                    // TextViews give their text, and other views give their resource entry name.
                    names.add(v instanceof TextView ? ((TextView) v).getText().toString()
                            : v.getResources().getResourceEntryName(id));
                    break;
                }
            }
        }
        return names;
    }

    private static AVObject item(String cls, int id, int cid, String title, int daysAgo) throws AVException {
        // Prices and coupon value are fixed, so only id, category, title and age vary;
        // real_item_url and quan_url end in the id, which lets tests predict the address that
        // opens.
        return save(cls, "discount_id", id, "cid", cid, "title", title, "price", 9.9, "discount_price", 9.9,
                "quan_price", 5, "image", "", "click_num", 0, "real_item_url", "https://item.taobao.com/" + id,
                "quan_url", "https://uland.taobao.com/quan/" + id, "createdAt", new Date(System.currentTimeMillis() - daysAgo * DAY));
    }

    /** Saves posts, coupons and 9.9 items with ids 1 to 35, all of today. */
    private static void thirtyFiveOfEach() throws AVException {
        // 35 is more than one 30-row page, so each feed has a second page of 5 to load.
        for (int i = 1; i <= 35; i++) {
            post(i, "商品" + i);
            item("discount_item", i, 0, "券" + i, 0);
            item("jiukuai_item", i, 0, "件" + i, 0);
        }
    }

    /** The list page of feed f: the tab itself, or for 九块邮 its first category (上新). */
    private Fragment feed(int f) {
        Fragment feed = tab(f, FEEDS[f]);
        // For tabs 0 and 1 the tab fragment holds the list itself; for the 9.9 tab, getItem(0) of
        // the pager adapter is the category page that holds it.
        return f < 2 ? feed : ((FragmentPagerAdapter) ((ViewPager) feed.getView().findViewById(R.id.vp_FindFragment_pager)).getAdapter()).getItem(0);
    }

    @Test
    public void benefitFeedShowsHeadersThenEveryRecentPost() throws Exception {
        post(1, "旧的");
        post(2, "新的");
        // Post 3 is four days old and has no cid.
        save("post", "post_id", 3, "title", "四天前", "image", "", "shop_type", 0, "real_item_url", "", "createdAt", new Date(System.currentTimeMillis() - 4 * DAY));
        Fragment feed = tab(0, "优惠精选");

        // Three header rows (banner, menu grid, update count) come first, then post 2 before post
        // 1; post 3 is absent, and the count says 2.
        List<String> expected = Arrays.asList("banner_1", "GridLayout", "今日已更新2条优惠信息", "新的", "旧的");
        assertEquals(expected, names(feed, R.id.banner_1, R.id.GridLayout, R.id.update_num, R.id.postTitle));

        ((CanRefreshLayout) feed.getView().findViewById(R.id.refresh)).c();
        // After the call on the refresh layout and an idle, with nothing new saved, the feed shows
        // a toast and keeps the same five rows.
        idle();
        assertEquals("还没有新的优惠信息，您可以去看看淘券频道", ShadowToast.getTextOfLatestToast());
        assertEquals(expected, names(feed, R.id.banner_1, R.id.GridLayout, R.id.update_num, R.id.postTitle));

        // Row 4 is 旧的, post 1, which reaches the detail screen as the postData extra.
        rows(feed).get(4).performClick();
        Intent opened = next();
        assertEquals(PostDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(1, ((AVObject) opened.getParcelableExtra("postData")).getInt("post_id"));
    }

    @Test
    public void benefitFeedPagesBelowTheLastPostUntilAnEmptyPage() throws Exception {
        for (int i = 1; i <= 35; i++) {
            post(i, "商品" + i);
        }
        Fragment feed = tab(0, "优惠精选");
        RecyclerView list = list(feed);
        // 33 rows are 3 headers plus a first page of 30 of the 35 posts.
        assertEquals(33, list.getAdapter().getItemCount());

        list.scrollToPosition(32);
        // Scrolling to the last row loads the remaining 5 posts, which makes 38 rows.
        idle();
        assertEquals(38, list.getAdapter().getItemCount());
        List<String> titles = names(feed, R.id.postTitle);
        // names counts only post rows, so titles index 30 is row 33, post 5, and index 34 is post
        // 1: posts run from the highest id down.
        assertEquals(Arrays.asList("商品5", "商品1"), Arrays.asList(titles.get(33 - 3), titles.get(37 - 3)));
        list.scrollToPosition(37);
        idle();
        // Reaching the end again gets an empty page and the toast.
        assertEquals("没有更多了", ShadowToast.getTextOfLatestToast());

        // A post saved after the empty page is not fetched by scrolling to the end once more, so
        // the count stays 38.
        post(0, "更旧的");
        list.scrollToPosition(0);
        idle();
        list.scrollToPosition(37);
        idle();
        assertEquals(38, list.getAdapter().getItemCount());
    }

    @Test
    public void aRefreshThatReplacesTheListLetsEveryFeedPageToTheEndAgain() throws Exception {
        thirtyFiveOfEach();
        String[] classes = {"post", "discount_item", "jiukuai_item"};
        for (int f = 0; f < FEEDS.length; f++) {
            Fragment feed = feed(f);
            RecyclerView list = list(feed);
            // Only the post feed has the three header rows.
            int headers = f == 0 ? 3 : 0;
            // All 35 rows load: a page of 30, then 5, then an empty page.
            scrollToTheEnd(list);
            assertEquals(35 + headers, list.getAdapter().getItemCount());
            if (f == 0) {
                post(36, "商品36");
            } else {
                item(classes[f], 36, 0, "新" + f, 0);
            }
            ((CanRefreshLayout) feed.getView().findViewById(R.id.refresh)).c();
            // The refreshed list is replaced by a first page of 30 again.
            idle();
            assertEquals(30 + headers, list.getAdapter().getItemCount());
            scrollToTheEnd(list);
            // Paging must start over after the replacement and reach all 36 rows; the class name
            // is the assertion message.
            assertEquals(classes[f], 36 + headers, list.getAdapter().getItemCount());
        }
    }

    @Test
    public void aPullWhileAPageLoadsNeitherRepeatsThePageNorLeavesTheSpinnerOn() throws Exception {
        thirtyFiveOfEach();
        for (int f = 0; f < FEEDS.length; f++) {
            Fragment feed = feed(f);
            RecyclerView list = list(feed);
            CanRefreshLayout refresh = feed.getView().findViewById(R.id.refresh);
            // Scrolling far down puts the list at its end before onLoadMore is called.
            list.scrollBy(0, 100000);
            ((CanRefreshLayout.b) feed).onLoadMore();
            // This call on the refresh layout comes before idle, so it overlaps the load that
            // onLoadMore started.
            refresh.c();
            idle();
            // Each row must appear once, 35 plus the post feed's headers, and the spinner must be
            // off.
            assertEquals(FEEDS[f], 35 + (f == 0 ? 3 : 0), list.getAdapter().getItemCount());
            assertFalse(FEEDS[f], refresh.isRefreshing());
        }
    }

    @Test
    public void leavingTheCouponTabBeforeItsCountArrivesEndsQuietly() throws Exception {
        item("discount_item", 1, 0, "牙膏", 0);
        // The controller is kept so the screen can be torn down while a query is still queued.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        controller.get().setCurrentTab(1);
        // executePendingTransactions attaches the coupon fragment at once, without idling, so its
        // count query is still pending.
        controller.get().getSupportFragmentManager().executePendingTransactions();
        TextView count = controller.get().getSupportFragmentManager().findFragmentByTag("淘券直播").getView().findViewById(R.id.update_num);
        // The screen is destroyed before the count arrives; idle then delivers it, and it must
        // still set the text of the detached view without throwing.
        controller.pause().stop().destroy();
        idle();
        assertEquals("今日已直播1条淘券", count.getText().toString());
    }

    @Test
    public void aRestoredJiukuaiTabKeepsItsCategory() throws Exception {
        item("jiukuai_item", 1, 0, "杯子", 0);
        item("jiukuai_item", 2, 7, "笔", 0);
        TabDB.getFragmentList().clear(); // as in a new process: no first page still on an earlier test's screen
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        home = controller.get();
        tab(2, "九块邮");
        // Visiting the 9.9 tab and then leaving it leaves its fragment with state for recreate to
        // save.
        tab(0, "优惠精选");
        controller.recreate();
        // The rebuilt activity replaces home so that tab works on it.
        home = controller.get();
        Fragment page = tab(2, "九块邮");
        // FragmentPagerAdapter tags its pages android:switcher:<pager id>:<position>, so this
        // finds the restored page 0 as the FragmentManager holds it.
        Fragment newest = page.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp_FindFragment_pager + ":0");
        // Page 0 (上新) must list both items, id 2 before id 1, not a single category.
        assertEquals(Arrays.asList("笔", "杯子"), names(newest, R.id.itemTitle));
    }

    @Test
    public void benefitMenuOpensTabsSearchAndRank() {
        // Row 1 of the post feed is the menu grid.
        View menu = rows(tab(0, "优惠精选")).get(1);
        menu.findViewById(R.id.jiukuai).performClick();
        // jiukuai switches home's TabHost to tab 2 and taoquan switches it to tab 1.
        assertEquals(2, ((TabHost) home.findViewById(android.R.id.tabhost)).getCurrentTab());
        menu.findViewById(R.id.taoquan).performClick();
        assertEquals(1, ((TabHost) home.findViewById(android.R.id.tabhost)).getCurrentTab());

        menu.findViewById(R.id.cat).performClick();
        Intent search = next();
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        // The search screen gets type 0 from this feed.
        assertEquals(0, search.getIntExtra("type", -1));
        menu.findViewById(R.id.rank).performClick();
        assertEquals(RankActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void quanFeedListsFiveDaysOfCouponsAndOpensTheCoupon() throws Exception {
        item("discount_item", 1, 0, "牙膏", 0);
        item("discount_item", 2, 0, "毛巾", 0);
        // The six-day-old item falls outside the feed, while the four-day-old one below stays in.
        item("discount_item", 3, 0, "六天前", 6);
        AVObject recent = item("discount_item", 4, 0, "四天前", 4);
        Fragment feed = tab(1, "淘券直播");

        // Rows run from the last saved item back, and 六天前 is absent.
        assertEquals(Arrays.asList("四天前", "毛巾", "牙膏"), names(feed, R.id.postTitle));
        // The count covers only today's two coupons, not the four-day-old one.
        assertEquals("今日已直播2条淘券", ((TextView) feed.getView().findViewById(R.id.update_num)).getText().toString());

        // Row 0 is item 4, whose coupon button opens its quan_url.
        rows(feed).get(0).findViewById(R.id.quanBtn).performClick();
        idle();
        Intent web = browserAt("https://uland.taobao.com/quan/4", next());
        // fetch reloads the saved row, which shows the click was stored as click_num 1.
        recent.fetch();
        assertEquals(1, recent.getInt("click_num"));
        // The started intent makes the browser load the coupon address.
        SelItemWeb page = Robolectric.buildActivity(SelItemWeb.class, web).setup().get();
        assertEquals("https://uland.taobao.com/quan/4", shadowOf((WebView) page.findViewById(R.id.webView1)).getLastLoadedUrl());
    }

    @Test
    public void aTouchOnTheCouponCountStartsNothingBeneath() throws Exception {
        // A post is saved so that a row exists which a leaked touch could open.
        post(1, "下面的");
        TextView count = tab(1, "淘券直播").getView().findViewById(R.id.update_num);
        int[] at = new int[2];
        count.getLocationInWindow(at);
        long t = SystemClock.uptimeMillis();
        // A down and then an up, 20 px inside the count view, sent through the whole window as a
        // real tap would be.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            home.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, t, action, at[0] + 20, at[1] + 20, 0));
        }
        idle();
        // No activity may have been started.
        assertNull(next());
    }

    @Test
    public void swipedCouponRowsShowTheTmallIconUnlessTheUrlIsTaobao() throws Exception {
        for (int i = 1; i <= 30; i++) {
            AVObject coupon = item("discount_item", i, 0, "券" + i, 0);
            // Every third coupon (3, 6, ..., 30) gets a real_item_url on a different shop host,
            // and the rest keep the one from item.
            if (i % 3 == 0) {
                coupon.put("real_item_url", "https://detail.tmall.com/item.htm?id=" + i);
                coupon.save();
            }
        }
        RecyclerView list = list(tab(1, "淘券直播"));
        // Forty scrolls of 150 px move rows out of and back into view, so recycled rows are
        // checked after rebinding.
        for (int step = 0; step < 40; step++) {
            for (int c = 0; c < list.getChildCount(); c++) {
                View row = list.getChildAt(c);
                // The id is read back from the title, which item builds as 券 followed by the id.
                int id = Integer.parseInt(((TextView) row.findViewById(R.id.postTitle)).getText().toString().substring(1));
                Drawable icon = ((ImageView) row.findViewById(R.id.shopImage)).getDrawable();
                // A row must show tmallico for ids divisible by 3 and taobaoico otherwise; a row
                // with no drawable counts as 0 and fails.
                assertEquals("券" + id, id % 3 == 0 ? R.drawable.tmallico : R.drawable.taobaoico,
                        icon == null ? 0 : shadowOf(icon).getCreatedFromResId());
            }
            list.scrollBy(0, 150);
        }
    }

    @Test
    public void jiukuaiTabsShowTheirCategory() throws Exception {
        item("jiukuai_item", 1, 0, "杯子", 0);
        item("jiukuai_item", 2, 6, "手机", 0);
        AVObject pen = item("jiukuai_item", 3, 7, "笔", 4);
        // cid -1 lands on 其他, the last page.
        item("jiukuai_item", 4, -1, "杂物", 0);
        item("jiukuai_item", 5, 5, "电扇", 0);
        // 旧本子 is six days old and appears on no page, while 笔, four days old, does.
        item("jiukuai_item", 6, 7, "旧本子", 6);
        View page = tab(2, "九块邮").getView();
        TabLayout tabs = page.findViewById(R.id.tab_FindFragment_title);
        ViewPager pager = page.findViewById(R.id.vp_FindFragment_pager);
        // texts(tabs) gives the tab titles in order.
        assertEquals(Arrays.asList("上新", "家居", "美食", "服饰", "化妆", "母婴", "数码", "办公", "其他"), texts(tabs));

        // Page 0 lists every recent item from the highest id down, and each later page lists items
        // by cid: 0 on 家居, 6 on 数码, 7 on 办公 and -1 on 其他, while 电扇 with cid 5 appears only on page
        // 0.
        String[][] shown = {{"电扇", "杂物", "笔", "手机", "杯子"}, {"杯子"}, {}, {}, {}, {}, {"手机"}, {"笔"}, {"杂物"}};
        for (int i = 0; i < shown.length; i++) {
            // Selecting the tab lets its page start and load before getItem reads it.
            tabs.getTabAt(i).select();
            idle();
            Fragment cat = ((FragmentPagerAdapter) pager.getAdapter()).getItem(i);
            assertEquals(tabs.getTabAt(i).getText().toString(), Arrays.asList(shown[i]), names(cat, R.id.itemTitle));
        }

        // Row 0 of page 7 is 笔, id 3, whose click opens its real_item_url and raises click_num.
        rows(((FragmentPagerAdapter) pager.getAdapter()).getItem(7)).get(0).performClick();
        idle();
        browserAt("https://item.taobao.com/3", next());
        pen.fetch();
        assertEquals(1, pen.getInt("click_num"));
    }
}
