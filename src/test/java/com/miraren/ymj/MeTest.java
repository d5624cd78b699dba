/*
 * Opens the fourth tab of MainActivity and drives its ListView of settings rows: row texts and
 * cache size, clearing the cache, the intents behind each row, the about screen, the update check
 * and scrolling. openMe must run first in each test because it fills the home and list fields that
 * tap relies on. tap clicks a row by position and returns the activity intent that click started,
 * or null when none was started.
 */
package com.miraren.ymj;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TabWidget;
import android.widget.TextView;

import com.miraren.ymj.views.home.MainActivity;
import com.miraren.ymj.views.me.AboutUs;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import static android.view.View.MeasureSpec.EXACTLY;
import static android.view.View.MeasureSpec.makeMeasureSpec;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MeTest extends AppTest {

    private MainActivity home;
    private ListView list;

    private void openMe() {
        home = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        ((TabWidget) home.findViewById(android.R.id.tabs)).getChildTabViewAt(3).performClick();
        idle();
        list = home.findViewById(R.id.MyListView);
    }

    private Intent tap(int position) {
        // The child at the position serves as the clicked view, and the position is passed again
        // as the row id.
        list.performItemClick(list.getChildAt(position), position, position);
        idle();
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void rowsShowTitlesAndCacheSizeAndClearCacheEmptiesIt() throws Exception {
        File cache = RuntimeEnvironment.getApplication().getCacheDir();
        // A 2048-byte file in the cache directory should read as 2KB in the cache row.
        try (FileOutputStream out = new FileOutputStream(new File(cache, "img"))) {
            out.write(new byte[2048]);
        }
        openMe();
        assertEquals(Arrays.asList("我的淘宝购物车", "我的淘宝订单", "不错！评个分！", "意见反馈", "清除缓存", "2KB",
                "检测更新", "关于我们"), texts(list));

        // Positions count list children and do not line up with the text indices asserted above;
        // the clear-cache row is child 7.
        tap(7);
        assertEquals(0, cache.list().length);
        assertEquals("清除完成!", ShadowToast.getTextOfLatestToast());
        // After clearing, the size row is expected to read 0K, not 0KB.
        assertTrue(texts(list).contains("0K"));
    }

    @Test
    public void rowsOpenCartOrdersRatingAndFeedback() {
        openMe();
        browserAt("https://h5.m.taobao.com/mlapp/cart.html", tap(1));
        assertEquals("https://h5.m.taobao.com/mlapp/olist.html", tap(2).getStringExtra("websiteUrl"));
        Intent rate = tap(4);
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=com.miraren.ymj", rate.getDataString());
        // With checkActivities on, Robolectric throws ActivityNotFoundException for intents that
        // nothing resolves, so the second rating tap must fall back to the no-market toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        tap(4);
        assertEquals("没有安装任何App市场应用 !", ShadowToast.getTextOfLatestToast());

        // The feedback row shows a dialog instead of starting an activity.
        tap(5);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aboutShowsTheVersion() {
        openMe();
        Intent about = tap(9);
        assertEquals(AboutUs.class.getName(), about.getComponent().getClassName());
        AboutUs us = Robolectric.buildActivity(AboutUs.class, about).setup().get();
        String version = ((TextView) us.findViewById(R.id.version_text)).getText().toString();
        // The version text must start with the app name, a space, v and a digit; the message
        // argument shows the actual text on failure.
        assertTrue(version, version.matches("优买集 v\\d.*"));
    }

    @Test
    public void checkUpdateSaysUpToDateOrOffersTheNewVersion() throws Exception {
        openMe();
        // With no update record saved, the check reports the installed version as the newest.
        tap(8);
        assertEquals("已经是最新版本!", ShadowToast.getTextOfLatestToast());
        save("android_update_info", "appName", "优买集", "isForce", 0, "apkUrl", "https://dl.deals.example/ymj.apk",
                "size", 5.5, "versionCode", 99, "versionName", "2.0", "changeLog", "修复问题");
        tap(8);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(texts(dialog.getWindow().getDecorView()).contains("优买集有更新啦!"));
    }

    @Test
    public void aShortListScrollsDownAndBackWithEveryRowInItsOwnLayout() {
        openMe();
        // Measuring and laying out at 320 by 100 pixels gives the list a viewport to scroll
        // within; without a layout pass scrollListBy has nothing to move.
        list.measure(makeMeasureSpec(320, EXACTLY), makeMeasureSpec(100, EXACTLY));
        list.layout(0, 0, 320, 100);
        // Negative steps scroll down 30 pixels each, 600 in all; at step -1 the twentieth downward
        // scroll has just run, so the last visible text must be the about row, and the twenty
        // upward steps must bring the list back to its first row.
        for (int step = -20; step < 20; step++) {
            list.scrollListBy(step < 0 ? 30 : -30);
            if (step == -1) {
                assertEquals("关于我们", texts(list).get(texts(list).size() - 1));
            }
        }
        assertEquals("我的淘宝购物车", texts(list).get(0));
    }
}
