package com.miraren.ymj;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.miraren.ymj.views.benefit.SelItemWeb;

import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the tests: objects go into the stand-in cloud as a LeanCloud user puts them. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected static AVObject save(String className, Object... keysAndValues) throws AVException {
        AVObject object = new AVObject(className);
        for (int i = 0; i < keysAndValues.length; i += 2) {
            object.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        object.save();
        return object;
    }

    protected static AVObject post(int postId, String title) throws AVException {
        return save("post", "post_id", postId, "title", title, "image", "", "shop_type", 0, "cid", 0,
                "real_item_url", "https://item.jd.com/" + postId + ".html", "click_num", 0,
                "content", "<p><a href=\"https://item.jd.com/" + postId + ".html\">直达</a></p>");
    }

    /** Runs the main thread's queue, delayed posts included (the lists load 50 ms after a refresh). */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The next screen that the app started, or null. */
    protected static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Checks that the intent opens the in-app browser at url, and hands it on. */
    protected static Intent browserAt(String url, Intent intent) {
        assertEquals(SelItemWeb.class.getName(), intent.getComponent().getClassName());
        assertEquals(url, intent.getStringExtra("websiteUrl"));
        return intent;
    }

    /** Scrolls to the last row three times: the page after the last, then an empty one. */
    protected static void scrollToTheEnd(RecyclerView list) {
        for (int n = 0; n < 3; n++) {
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            idle();
        }
    }

    /** The texts of the TextViews shown below root, in layout order. */
    protected static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
