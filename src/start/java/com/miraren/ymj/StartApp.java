/*
 * Runs as a single Robolectric test under native graphics, so drawing produces real pixels. The
 * data file maps each class name to an array of rows, and every row becomes one saved AVObject
 * before any screen starts, so the launcher's first queries already see it. The screen is then
 * idled, sized by hand to 480 by 800 pixels, walked by collectTexts and drawn into a bitmap of the
 * same size.
 */
package com.miraren.ymj;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.avos.avoscloud.AVObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as its host would: fills the stand-in cloud from a data file (-Dstart.data, default
 * stubs/sample-data.json), launches the manifest's launcher activity, prints the texts on the screen
 * and saves a screenshot to target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // A relative path resolves against the working directory of the test run.
        String file = System.getProperty("start.data", "stubs/sample-data.json");
        JSONObject classes = JSON.parseObject(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8));
        for (String className : classes.keySet()) {
            for (Object row : classes.getJSONArray(className)) {
                AVObject object = new AVObject(className);
                // Each row must be a JSON object whose keys become field names, with values put as
                // fastjson parsed them, so {"title":"x","cid":0} gives a string field and an
                // integer field.
                for (Map.Entry<String, Object> field : ((JSONObject) row).entrySet()) {
                    object.put(field.getKey(), field.getValue());
                }
                // save is synchronous, so each row is stored before the next one is built.
                object.save();
            }
        }

        Application app = RuntimeEnvironment.getApplication();
        // The intent comes from the manifest's launcher entry, so the run follows whatever
        // activity the manifest names.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // asSubclass throws ClassCastException at once if the named class is not an Activity.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup drives the activity through create, start, post-create, resume and visible.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // Two seconds of looper time let delayed posts, such as the lists' delayed loads, run
        // before the screen is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        View screen = activity.getWindow().getDecorView();
        // Measuring and laying out by hand gives the decor view the same size as the bitmap below,
        // whatever the emulated display is.
        screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 480, 800);
        StringBuilder texts = new StringBuilder();
        collectTexts(screen, texts);
        System.out.println("Texts on the screen of " + launcher.getSimpleName() + ":\n" + texts);

        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The target directory must already exist, because FileOutputStream does not create parent
        // folders.
        File png = new File("target/start-screen.png").getAbsoluteFile();
        // try-with-resources closes the stream even if compress throws.
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png);
    }

    private static void collectTexts(View view, StringBuilder texts) {
        // isShown also checks every ancestor, and returning here skips whole hidden subtrees.
        if (!view.isShown()) {
            return;
        }
        // Empty texts are skipped, so views without text add no blank lines.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append("  ").append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
