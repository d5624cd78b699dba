/*
 * Drives the search flow from the home tabs through SearchActivity into the three result screens
 * for posts, coupon items and jiukuai items. It checks blank input, keyword, category and shop
 * filters, the five-day age limit, row taps and paging. item seeds a record of any class with a
 * chosen title, cid, shop_type and age, and open builds and idles an activity. tap clicks a search
 * button, checks the type and word extras of the intent it starts, and opens the result screen
 * with that same intent, so the result screen sees exactly what the search screen sent.
 */
package com.miraren.ymj;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.canyinghao.canrefresh.CanRefreshLayout;
import com.miraren.ymj.views.benefit.PostDetailActivity;
import com.miraren.ymj.views.home.MainActivity;
import com.miraren.ymj.views.search.DiscountSearchResultActivity;
import com.miraren.ymj.views.search.JiukuaiSearchResultActivity;
import com.miraren.ymj.views.search.PostSearchResultActivity;
import com.miraren.ymj.views.search.SearchActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class SearchTest extends AppTest {

    private static final long DAY = 86400000L;

    private static void item(String cls, int id, String title, int cid, int shop, long age) throws AVException {
        // post_id and discount_id both carry the id, so one record shape serves every class; the
        // age is subtracted from now for createdAt.
        save(cls, "post_id", id, "discount_id", id, "title", title, "cid", cid, "shop_type", shop, "image", "",
                "price", 9.9, "discount_price", 9.9, "quan_price", 5, "click_num", 0, "quan_url", "https://q.example/" + id,
                "real_item_url", "https://item.taobao.com/item.htm?id=" + id, "createdAt", new Date(System.currentTimeMillis() - age));
    }

    private static <T extends Activity> T open(Class<T> cls, Intent intent) {
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        idle();
        return activity;
    }

    private static View cell(Activity search, int grid, int i) {
        // The grids are read by child index, so cell i is the i-th button in layout order.
        return ((ViewGroup) search.findViewById(grid)).getChildAt(i);
    }

    /** Taps a button of the search screen and opens the result screen it names. */
    private static Activity tap(View button, Class<? extends Activity> cls, int type, String word) {
        button.performClick();
        Intent intent = next();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        // -1 as the default makes a missing type extra fail the check instead of matching 0.
        assertEquals(type, intent.getIntExtra("type", -1));
        assertEquals(word, intent.getStringExtra("word"));
        return open(cls, intent);
    }

    private static List<String> shown(Activity result, String... keep) {
        List<String> texts = texts(result.findViewById(android.R.id.content));
        // retainAll keeps view order, so the assertions also check sorting.
        texts.retainAll(Arrays.asList(keep));
        return texts;
    }

    @Test
    public void blankKeywordOnlyToasts() {
        SearchActivity search = open(SearchActivity.class, new Intent());
        // The button path must reject an empty keyword; the toast is reset before the Enter path
        // so its toast is not the one left by the button.
        search.findViewById(R.id.search_btn).performClick();
        assertEquals("忘记输入商品关键词了哦！", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        EditText word = search.findViewById(R.id.search_word);
        word.setText("   ");
        // Spaces alone also count as blank, and neither path may start an activity.
        word.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals("忘记输入商品关键词了哦！", ShadowToast.getTextOfLatestToast());
        assertNull(next());
    }

    @Test
    public void keywordFromTheFeedListsMatchingPostsOfFiveDaysNewestFirst() throws Exception {
        item("post", 1, "电动牙刷", 0, 0, 0);
        // Post 3 is one day old, post 4 is six days old and outside the five-day window, and 台灯
        // does not contain the keyword.
        item("post", 3, "牙刷头", 0, 0, DAY);
        item("post", 2, "台灯", 0, 0, 0);
        item("post", 4, "旧牙刷", 0, 0, 6 * DAY);
        MainActivity home = open(MainActivity.class, new Intent());
        home.findViewById(R.id.search_btn).performClick();
        SearchActivity search = open(SearchActivity.class, next());
        ((EditText) search.findViewById(R.id.search_word)).setText(" 牙刷 ");
        Activity result = tap(search.findViewById(R.id.search_btn), PostSearchResultActivity.class, 2, "牙刷");

        assertEquals("\"牙刷\"搜索结果", ((TextView) result.findViewById(R.id.result_txt)).getText().toString());
        // The expected order puts post 3 ahead of post 1, and tapping the first row opens post 3.
        assertEquals(Arrays.asList("牙刷头", "电动牙刷"), shown(result, "电动牙刷", "牙刷头", "台灯", "旧牙刷"));
        ((RecyclerView) result.findViewById(R.id.can_content_view)).getChildAt(0).performClick();
        Intent detail = next();
        assertEquals(PostDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(3, ((AVObject) detail.getParcelableExtra("postData")).getInt("post_id"));
    }

    @Test
    public void couponAndJiukuaiTabsSearchTheirOwnItems() throws Exception {
        String[] classes = {"discount_item", "jiukuai_item"};
        Class<?>[] screens = {DiscountSearchResultActivity.class, JiukuaiSearchResultActivity.class};
        for (String cls : classes) {
            item(cls, 1, "纸巾", 0, 0, 0);
            item(cls, 2, "抽纸巾", 0, 0, 0);
            item(cls, 3, "水杯", 0, 0, 0);
            item(cls, 4, "旧纸巾", 0, 0, 6 * DAY);
        }
        // Only the coupon class gets item 5, so it must appear on the coupon tab's results and not
        // on the jiukuai tab's.
        item("discount_item", 5, "淘券纸巾", 0, 0, 0);
        MainActivity home = open(MainActivity.class, new Intent());
        for (int tab = 1; tab <= 2; tab++) {
            // The search intent carries the current home tab as its type, and the shop hint stays
            // hidden on both item tabs.
            home.setCurrentTab(tab);
            home.findViewById(R.id.search_btn).performClick();
            Intent intent = next();
            assertEquals(tab, intent.getIntExtra("type", -1));
            SearchActivity search = open(SearchActivity.class, intent);
            assertEquals(View.INVISIBLE, search.findViewById(R.id.shopTip).getVisibility());
            EditText word = search.findViewById(R.id.search_word);
            word.setText("纸巾");
            // Enter is sent as a down and an up event; exactly one result screen may start, which
            // the null check after it enforces.
            word.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
            word.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
            intent = next();
            assertNull(next());
            assertEquals(screens[tab - 1].getName(), intent.getComponent().getClassName());
            // The result intent carries type 2 for a keyword search, whichever tab it came from.
            assertEquals(2, intent.getIntExtra("type", -1));
            Activity result = open(screens[tab - 1].asSubclass(Activity.class), intent);

            List<String> rows = shown(result, "淘券纸巾", "抽纸巾", "纸巾", "水杯", "旧纸巾");
            // The six-day-old item and 水杯 are left out on both tabs; the first row opens item 5 on
            // the coupon tab and item 2 on the jiukuai tab.
            assertEquals(tab == 1 ? Arrays.asList("淘券纸巾", "抽纸巾", "纸巾") : Arrays.asList("抽纸巾", "纸巾"), rows);
            ((RecyclerView) result.findViewById(R.id.can_content_view)).getChildAt(0).performClick();
            browserAt("https://item.taobao.com/item.htm?id=" + (tab == 1 ? 5 : 2), next());
        }
    }

    @Test
    public void categoryAndShopButtonsFilterPosts() throws Exception {
        item("post", 1, "沙发", 0, 0, 0);
        item("post", 2, "杂物", -1, 1, 0);
        item("post", 3, "零食", 1, 1, 0);
        // Type 0 is the post search, where the shop hint is visible.
        SearchActivity search = open(SearchActivity.class, new Intent().putExtra("type", 0));
        assertEquals(View.VISIBLE, search.findViewById(R.id.shopTip).getVisibility());
        String[] all = {"沙发", "杂物", "零食"};

        // Category cell 0 sends word 0 and matches cid 0; cell 8 is labelled 其他 and matches the
        // post saved with cid -1 but not the one with cid 1.
        Activity result = tap(cell(search, R.id.cat_GridLayout, 0), PostSearchResultActivity.class, 0, "0");
        assertEquals("\"家居生活\"分类优惠", ((TextView) result.findViewById(R.id.result_txt)).getText().toString());
        assertEquals(Arrays.asList("沙发"), shown(result, all));
        result = tap(cell(search, R.id.cat_GridLayout, 8), PostSearchResultActivity.class, 0, "8");
        assertEquals("\"其他\"分类优惠", ((TextView) result.findViewById(R.id.result_txt)).getText().toString());
        assertEquals(Arrays.asList("杂物"), shown(result, all));
        // Shop cell 1 sends type 1 and word 1 and lists both posts with shop_type 1, post 3 before
        // post 2.
        result = tap(cell(search, R.id.shop_GridLayout, 1), PostSearchResultActivity.class, 1, "1");
        assertEquals("\"天猫\"商城优惠", ((TextView) result.findViewById(R.id.result_txt)).getText().toString());
        assertEquals(Arrays.asList("零食", "杂物"), shown(result, all));
    }

    @Test
    public void pagingGoesBelowTheLastIdAndStopsAfterAnEmptyPage() throws Exception {
        item("post", 1, "别的", 0, 0, 0);
        // Ids 2 to 32 give 31 matching posts, and post 1 does not contain 灯.
        for (int id = 2; id <= 32; id++) {
            item("post", id, "灯" + id, 0, 0, 0);
        }
        PostSearchResultActivity result = open(PostSearchResultActivity.class,
                new Intent().putExtra("type", 2).putExtra("word", "灯"));
        RecyclerView list = result.findViewById(R.id.can_content_view);
        assertEquals(30, list.getAdapter().getItemCount());

        // After two scrolls to the bottom, the list holds all 31 rows and the end-of-results toast
        // has shown.
        list.scrollBy(0, 100000);
        idle();
        list.scrollBy(0, 100000);
        idle();
        assertEquals(31, list.getAdapter().getItemCount());
        assertEquals("没有更多的优惠信息了,换个搜索词看看", ShadowToast.getTextOfLatestToast());
        // Moving back down to the bottom after that must neither toast again nor add rows, so
        // paging stays stopped.
        int toasts = ShadowToast.shownToastCount();
        list.scrollBy(0, -50);
        idle();
        list.scrollBy(0, 50);
        idle();
        assertEquals(toasts, ShadowToast.shownToastCount());
        assertEquals(31, list.getAdapter().getItemCount());
    }

    @Test
    public void searchPagesLoadEachPageOnceAndPageAgainAfterARefresh() throws Exception {
        String[] classes = {"post", "discount_item", "jiukuai_item"};
        Class<?>[] screens = {PostSearchResultActivity.class, DiscountSearchResultActivity.class, JiukuaiSearchResultActivity.class};
        for (int s = 0; s < classes.length; s++) {
            for (int id = 1; id <= 35; id++) {
                item(classes[s], id, "灯" + id, 0, 0, 0);
            }
            // Each screen starts with a keyword search over 35 matching records of its own class.
            Activity result = open(screens[s].asSubclass(Activity.class), new Intent().putExtra("type", 2).putExtra("word", "灯"));
            RecyclerView list = result.findViewById(R.id.can_content_view);
            list.scrollBy(0, 100000);
            ((CanRefreshLayout.b) result).onLoadMore();
            idle();
            assertEquals(classes[s], 35, list.getAdapter().getItemCount());
            scrollToTheEnd(list);

            // A 36th record is saved before the c() call on the layout found as R.id.refresh;
            // afterwards the list is back to 30 rows, and scrolling to the end brings in all 36.
            item(classes[s], 36, "灯36", 0, 0, 0);
            ((CanRefreshLayout) result.findViewById(R.id.refresh)).c();
            idle();
            assertEquals(30, list.getAdapter().getItemCount());
            scrollToTheEnd(list);
            assertEquals(classes[s], 36, list.getAdapter().getItemCount());
        }
    }
}
