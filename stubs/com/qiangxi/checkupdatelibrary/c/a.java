// Stands in for CheckUpdateLibrary's update dialog (UpdateDialog) and its apk download.
package com.qiangxi.checkupdatelibrary.c;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class a {
    private final Activity activity;
    private String apkUrl;
    private String title;
    private String versionName;
    private String date;
    private String changeLog;
    private float size;
    private String fileName;
    private String savePath;
    private boolean cancelable;
    private int icon;
    private String appName;

    public a(Activity activity) {
        this.activity = activity;
    }

    public a a(String apkUrl) { this.apkUrl = apkUrl; return this; }
    public a b(String title) { this.title = title; return this; }
    public a c(String versionName) { this.versionName = versionName; return this; }
    public a d(String date) { this.date = date; return this; }
    public a e(String changeLog) { this.changeLog = changeLog; return this; }
    public a a(float size) { this.size = size; return this; }
    public a g(String fileName) { this.fileName = fileName; return this; }
    public a f(String savePath) { this.savePath = savePath; return this; }
    public a a(boolean cancelable) { this.cancelable = cancelable; return this; }
    public a a(int icon) { this.icon = icon; return this; }
    public a h(String appName) { this.appName = appName; return this; }

    /**
     * Uses a plain AlertDialog with all fields joined into one message, where the library's dialog
     * has its own layout with a download progress bar.
     */
    public void show() {
        String msg = "版本: " + versionName + "\n日期: " + date + "\n大小: " + size + "M\n\n" + changeLog;
        new AlertDialog.Builder(activity)
                .setIcon(icon)
                .setTitle(title)
                .setMessage(msg)
                .setCancelable(cancelable)
                .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String p = Manifest.permission.WRITE_EXTERNAL_STORAGE;
                        if (ContextCompat.checkSelfPermission(activity, p) == PackageManager.PERMISSION_GRANTED) {
                            a();
                        } else {
                            ActivityCompat.requestPermissions(activity, new String[]{p}, 0);
                        }
                    }
                })
                .setNegativeButton("以后再说", null)
                .show();
    }

    /** Downloads apkUrl into savePath/fileName on a worker thread. */
    public void a() {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                String msg;
                try {
                    File dir = new File(savePath);
                    dir.mkdirs();
                    HttpURLConnection conn = (HttpURLConnection) new URL(apkUrl).openConnection();
                    try (InputStream in = conn.getInputStream();
                         OutputStream out = new FileOutputStream(new File(dir, fileName))) {
                        byte[] buf = new byte[8192];
                        for (int n; (n = in.read(buf)) != -1; ) {
                            out.write(buf, 0, n);
                        }
                    } finally {
                        conn.disconnect();
                    }
                    // Only a toast reports the result: no progress is shown and nothing offers the
                    // downloaded apk for install, unlike the library's dialog.
                    msg = appName + " 下载完成";
                } catch (Exception e) {
                    msg = appName + " 下载失败";
                }
                final String text = msg;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }).start();
    }
}
