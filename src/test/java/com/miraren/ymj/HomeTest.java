/*
 * Drives MainActivity under Robolectric against records written through the inherited post and
 * save helpers. It checks the tab bar and feed, a deep link into a post, the update offer with its
 * permission-gated download, and the rating prompt. Each test builds the activity with setup() and
 * then calls idle(), so background loads and queued callbacks finish before any view or started
 * intent is read.
 */
package com.miraren.ymj;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.TabWidget;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.avos.avoscloud.AVObject;
import com.miraren.ymj.utils.Constants;
import com.miraren.ymj.views.benefit.PostDetailActivity;
import com.miraren.ymj.views.home.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeTest extends AppTest {

    @Test
    public void homeShowsFourTabsAndThePostsOnTheFirst() throws Exception {
        // Only the text before the first pipe is looked for in the content below, as a whole text
        // element.
        post(1, "电动牙刷|tdd|99元");
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();

        TabWidget tabs = home.findViewById(android.R.id.tabs);
        // The fourth label carries a leading space exactly as the tab shows it, so the list
        // comparison must keep it.
        assertEquals(Arrays.asList("优惠精选", "淘券直播", "九块邮", " 我"), texts(tabs));
        assertTrue(texts(home.findViewById(R.id.content)).contains("电动牙刷"));
    }

    @Test
    public void linkOpensThePostItNames() throws Exception {
        // A second post with another id checks that the link picks post 55 and not simply the
        // first record.
        post(7, "别的");
        post(55, "链接里的商品");
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("miraren://post?post_id=55"));
        // Limiting the intent to the app's own package means resolution relies on this app's
        // manifest, which must route this scheme and host to MainActivity.
        link.setPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(MainActivity.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0).activityInfo.name);

        // Started with the link as its intent, MainActivity is expected to forward to
        // PostDetailActivity and pass the fetched post as the postData parcelable.
        MainActivity home = Robolectric.buildActivity(MainActivity.class, link).setup().get();
        idle();

        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(PostDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(55, ((AVObject) opened.getParcelableExtra("postData")).getInt("post_id"));
    }

    @Test
    public void firstLaunchOffersANewerVersionAndDownloadsIt() throws Exception {
        // Port 0 on the loopback address lets the system pick a free port, which is read back for
        // apkUrl; the handler answers with a 3-byte body so the saved file size can be checked
        // exactly.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/ymj.apk", exchange -> {
            exchange.sendResponseHeaders(200, 3);
            exchange.getResponseBody().write(new byte[]{1, 2, 3});
            exchange.close();
        });
        server.start();
        // The downloaded file is expected as miraren99.apk, named from this versionCode.
        save("android_update_info", "appName", "优买集", "isForce", 0, "size", 5.5, "versionCode", 99,
                "apkUrl", "http://localhost:" + server.getAddress().getPort() + "/ymj.apk",
                "versionName", "2.0", "changeLog", "修复问题");
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(texts(dialog.getWindow().getDecorView()).contains("优买集有更新啦!"));
        // Accepting must first ask for write access with request code 0; Robolectric does not
        // answer permission requests, so the results below are fed to onRequestPermissionsResult
        // by hand.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        String[] asked = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        assertEquals(0, shadowOf(home).getLastRequestedPermission().requestCode);
        home.onRequestPermissionsResult(0, asked, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("权限被拒绝", ShadowToast.getTextOfLatestToast());
        // Reset so the next assertion sees a toast raised by the empty-result call and not the one
        // left from the denial.
        ShadowToast.reset();
        // Empty arrays, as delivered when a permission request is cancelled, must also count as a
        // denial.
        home.onRequestPermissionsResult(0, new String[0], new int[0]);
        assertEquals("权限被拒绝", ShadowToast.getTextOfLatestToast());

        home.onRequestPermissionsResult(0, asked, new int[]{PackageManager.PERMISSION_GRANTED});
        // Polls up to 100 times at 50 ms, about five seconds, for the completion toast, idling
        // each round so work posted back to the main looper runs.
        for (int i = 0; i < 100 && !"优买集 下载完成".equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(50);
            idle();
        }
        // Stopping before the assertion frees the port whether or not the download finished in
        // time.
        server.stop(0);
        assertEquals(3, new File(Constants.APK_DOWNLOAD_PATH, "miraren99.apk").length());
    }

    @Test
    public void tenthLaunchOfTheDayAsksForARating() {
        RuntimeEnvironment.getApplication().getSharedPreferences("count", Context.MODE_PRIVATE).edit()
                .putLong("last_check_app_update", System.currentTimeMillis()).putLong("start_count", 10).commit();
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();

        MaterialDialog rate = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("评分", rate.getTitleView().getText().toString());
        // The positive action must both record hasRate in the count preferences and open the store
        // page for this package.
        rate.getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(home.getSharedPreferences("count", Context.MODE_PRIVATE).getBoolean("hasRate", false));
        assertEquals("market://details?id=com.miraren.ymj", shadowOf(home).getNextStartedActivity().getDataString());
    }
}
