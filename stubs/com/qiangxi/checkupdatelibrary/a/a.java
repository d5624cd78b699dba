// Stands in for CheckUpdateLibrary's update info bean (CheckUpdateInfo).
package com.qiangxi.checkupdatelibrary.a;

public class a {
    private String appName;
    private int isForce;
    private String updateDate;
    private String apkUrl;
    private float size;
    private int versionCode;
    private String versionName;
    private String changeLog;

    public a a(String appName) { this.appName = appName; return this; }
    public a b(int isForce) { this.isForce = isForce; return this; }
    public a d(String updateDate) { this.updateDate = updateDate; return this; }
    public a e(String apkUrl) { this.apkUrl = apkUrl; return this; }
    public a a(float size) { this.size = size; return this; }
    public a a(int versionCode) { this.versionCode = versionCode; return this; }
    public a c(String versionName) { this.versionName = versionName; return this; }
    public a b(String changeLog) { this.changeLog = changeLog; return this; }

    public String a() { return appName; }
    public float b() { return size; }
    public int c() { return versionCode; }
    public String d() { return changeLog; }
    public String e() { return updateDate; }
    public String f() { return versionName; }
    public String g() { return apkUrl; }
}
