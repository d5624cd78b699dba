/*
 * Gathers app-wide helpers behind one lazily created shared instance: input checks for tags,
 * nicknames, phone numbers and passwords, display formatting for counts and times, toast and
 * progress HUD handling, and file, image and video helpers. Several methods read the "count"
 * shared preferences through mMainActivity, so that field must be set before they run. In those
 * preferences, CheckRate keeps a launch counter and shouldCheckUpdate keeps a last-check time.
 * addCountData piles per-object counter increments into JSON there, and submitData later sends
 * them to the AVOS cloud and clears them. MySendStatus builds a status body with statusBody and
 * posts it through postStatusImpl, while encryption and decryption share the 16-character key from
 * getPassword.
 */
package com.miraren.ymj.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.avos.avoscloud.AVErrorUtils;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVStatus;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.AVUtils;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.GenericObjectCallback;
import com.avos.avoscloud.GetCallback;
import com.avos.avoscloud.PaasClient;
import com.avos.avoscloud.SaveCallback;
import com.squareup.okhttp.OkHttpClient;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.miraren.ymj.R;
import com.miraren.ymj.views.home.MainActivity;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Tools {

    private static final String TAG_PATTERN = "^[a-zA-Z0-9 _#\\u4e00-\\u9fa5\\-]+$";
    /**
     * Nicknames allow the same letters, digits, underscores, hyphens and CJK characters but no
     * spaces or '#'. The lookaheads reject a leading underscore or hyphen and a trailing
     * underscore, so "_ab" and "ab_" fail while "ab-" passes.
     */
    private final static String NAME_PATTERN = "^(?!_)(?!-)(?!.*?_$)[a-zA-Z0-9_\\u4e00-\\u9fa5\\-]+$";
    /**
     * Created by getInstance on first call, with no locking around the null check.
     */
    private static Tools instance = null;
    public Map<String,String> entryData;
    public Integer screenWidth, screenHeight;

    public static boolean checkTag(String tag) {
        return Pattern.matches(TAG_PATTERN, tag);
    }

    /**
     * One client per Tools instance, handed out by getClient so callers share it.
     */
    private final OkHttpClient client = new OkHttpClient();

    /**
     * CheckRate, ShowError, addCountData, getVersionCode, shouldCheckUpdate and submitData call
     * methods on this activity, so they throw NullPointerException until it is assigned.
     */
    public MainActivity mMainActivity = null;
    public String PostId = "";
    public boolean isNoWIFIPlayVideo = false;
    public String videoPath = null;

    public  String[] itemCat = {"家居生活","美食酒水",
            "服饰鞋帽","个护化妆","母婴用品",
            "家用电器","手机数码","电脑办公","其他分类"};

    /**
     * Parallel to shopIcon and shopImage: the three arrays each hold 18 entries and the same index
     * refers to the same shop, so an entry added or removed here must be mirrored in both.
     */
    public  String[] shopName = {"京东","天猫", "亚马逊",  "苏宁易购",
            "1号店", "淘宝",  "当当网",  "国美在线",
            "考拉海购",  "云猴全球购",  "丰趣海淘",
            "我买网",  "网易严选",  "可得眼镜网",
            "天猫国际","加意新品","YoHo!有货","唯品会"};

    public  int[] shopIcon = {R.drawable.jdicon, R.drawable.tmallico, R.drawable.amazoneico,
            R.drawable.suningicon, R.drawable.yhdicon, R.drawable.tmallico,
            R.drawable.ddicon, R.drawable.guomeiicon, R.drawable.kaolaicon, R.drawable.yunhouicon,
            R.drawable.fengquicon, R.drawable.womaiicon, R.drawable.yanxuanicon,
            R.drawable.kedeicon, R.drawable.tmallico, R.drawable.jyxpicon, R.drawable.youhuoicon, R.drawable.vipico};

    public  int[] shopImage = {R.drawable.jd, R.drawable.tianmao, R.drawable.amazon,
            R.drawable.suning, R.drawable.yihaodian, R.drawable.taobao,
            R.drawable.dd, R.drawable.gome, R.drawable.klht, R.drawable.yh,
            R.drawable.fqht, R.drawable.womai,
            R.drawable.wyyx, R.drawable.kede, R.drawable.tmhk, R.drawable.jy, R.drawable.youhuo,R.drawable.vip};


    public static Tools getInstance() {
        if (instance == null) {
            instance = new Tools();
        }
        return instance;
    }

    private KProgressHUD progressHUD = null;

    private Toast mToast = null;

    /**
     * Derives the AES key from the package name, so the key changes if the package name does. md5
     * always returns 32 hex digits, so the first 16 are kept. A shorter hash would be padded with
     * 10 to the power 16-len-1, which has exactly 16-len digits; a length of 14 would get "10"
     * appended.
     */
    public static String getPassword(Context context){

        String hash32 = md5(context.getPackageName());
        int len = hash32.length();
        if(len>16){
            return hash32.substring(0,16);
        }else{
            if(len<16){
                hash32 += ((int)Math.pow(10D, 16-len-1));

            }

        }
        return hash32;


    }
    /**
     * Hashes the UTF-8 bytes and renders the 16-byte digest as 32 lowercase hex digits; both
     * checked exceptions become RuntimeException.
     */
    public static String md5(String string) {
        byte[] hash;

        try {
            hash = MessageDigest.getInstance("MD5").digest(string.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("Huh, MD5 should be supported?", e);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("Huh, UTF-8 should be supported?", e);
        }

        StringBuilder hex = new StringBuilder(hash.length * 2);
        for (byte b : hash) {
            // b & 255 turns the signed byte into 0..255, and values below 16 get a leading zero so
            // each byte takes two digits, e.g. 0x0a gives "0a" rather than "a".
            if((b & 255) < 16) {
                hex.append("0");
            }

            hex.append(Integer.toHexString(b & 255));
        }

        return hex.toString();
    }

    /**
     * Posts the body to the statuses endpoint through the SDK's storage client, passing the
     * status's objectId along. It reports to the optional callback with null on success, or with
     * an AVException built from the error and response text on failure.
     */
    private void postStatusImpl(final AVStatus status, Map<String, Object> body,  final SaveCallback callback) {



        String requestBody = AVUtils.restfulServerData(body);

        PaasClient.storageInstance().postObject("statuses", requestBody, false, false, new GenericObjectCallback() {
            @Override
            public void onSuccess(String content, AVException e) {
                if (callback!= null) {
                    callback.internalDone(null);
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                if (callback != null) {
                    callback.internalDone(AVErrorUtils.createException(error, content));
                }
            }
        }, status.getObjectId(), null);
    }

    /**
     * Builds the request body: a copy of the status data with the current user added as source,
     * plus the inbox type and the target query. Copying into a new map keeps the source entry out
     * of the status's own data map.
     */
    private Map<String, Object> statusBody(final AVStatus status, String inboxType, Map<String, Object> query) {
        Map<String, Object> dataMap = new HashMap<String, Object>();
        dataMap.putAll(status.getData());
        Map<String, Object> statusBody = new HashMap<String, Object>();

        dataMap.put("source", AVUtils.getParsedObject(AVUser.getCurrentUser()));
        statusBody.put("data", dataMap);
        statusBody.put("inboxType", inboxType);
        statusBody.put("query", query);

        return statusBody;
    }
    /**
     * Counts calls in the "count" preferences and asks for a store rating when the count read
     * before this call's increment is 10, 50 or 100, i.e. on the 11th, 51st and 101st call. Once
     * the user accepts, hasRate stops both counting and prompting. Declining leaves hasRate unset,
     * so later thresholds prompt again.
     */
    public void CheckRate()
    {
        final SharedPreferences prfs = mMainActivity.getSharedPreferences("count", Context.MODE_PRIVATE);
        Long startCount = prfs.getLong("start_count", 0);
        if (prfs.getBoolean("hasRate", false))
        {
            return;
        }
        else {
            SharedPreferences.Editor editor = prfs.edit();
            editor.putLong("start_count",  startCount + 1);
            editor.apply();
        }
        if (startCount == 10 || startCount == 50 || startCount == 100) {
            new MaterialDialog.Builder(mMainActivity)
                    .titleColorRes(R.color.colorPrimary)
                    .positiveColorRes(R.color.colorPrimary)
                    .negativeColorRes(R.color.colorPrimary)
                    .neutralColorRes(R.color.colorPrimary)
                    .widgetColorRes(R.color.colorPrimary)
                    .linkColorRes(R.color.colorPrimary)
                    .title("评分")
                    .content("觉得好用,就帮我评个分吧! ^_^")
                    .positiveText("好")
                    .negativeText("不要")
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            // hasRate is saved before the store is opened, so the prompt stops
                            // even when no market app can handle the URI and the toast is shown
                            // instead.
                            SharedPreferences.Editor editor = prfs.edit();
                            editor.putBoolean("hasRate", true);
                            editor.apply();
                            try {
                                Uri uri = Uri.parse("market://details?id=" + mMainActivity.getPackageName());
                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                mMainActivity.startActivity(intent);
                            } catch (ActivityNotFoundException e) {
                                Toast.makeText(mMainActivity, "没有安装任何App市场应用 !", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }).show();
        }
    }

    /**
     * Does nothing until ShowHud has created a HUD.
     */
    public void HideHud() {
        if (progressHUD != null)
        progressHUD.c();
    }

    /**
     * Sends the status to a single user's inbox: the query selects the _User row whose objectId is
     * userId. With no logged-in user nothing is sent and the callback is never called.
     */
    public void MySendStatus(final AVStatus status, String userId, SaveCallback callback) {
        if (AVUser.getCurrentUser() != null) {
            Map<String, Object> q = new HashMap<String, Object>();
            q.put("className", "_User");
            Map<String, String> where = new HashMap<String, String>();
            where.put("objectId", userId);
            q.put("where", where);
            postStatusImpl(status, statusBody(status, status.getInboxType(), q), callback);


        }
    }

    /**
     * Maps AVOS error codes to user-facing Chinese messages; codes 1 and 100 share one message.
     * Any code without a case, including 0 or a negative code, falls back to a generic network
     * error after the switch. The message goes through ShowToast on mMainActivity.
     */
    public void ShowError(Activity context, int errorCode) {
        HideHud();
        String err = null;
        switch (errorCode) {
            case 1:
                err = "网络故障";
                break;
            case 28:
                err = "网络连接超时，请重试!";
                break;
            case 100:
                err = "网络故障";
                break;
            case 101:
                err = "找不到";
                break;
            case 124:
                err = "请求超时";
                break;
            case 125:
                err = "邮箱地址无效";
                break;
            case 126:
                err = "用户不存在";
                break;
            case 127:
                err = "手机号码无效";
                break;
            case 200:
                err = "没有提供用户名";
                break;
            case 201:
                err = "没有提供密码，或者密码为空";
                break;
            case 202:
                err = "用户名已经被占用";
                break;
            case 203:
                err = "邮箱已经被占用";
                break;
            case 204:
                err = "没有提供电子邮箱地址";
                break;
            case 205:
                err = "找不到电子邮箱地址对应的用户";
                break;
            case 206:
                err = "未登录";
                break;
            case 208:
                err = "第三方帐号已经绑定到一个用户，不可绑定到其他用户";
                break;
            case 210:
                err = "用户名和密码不匹配";
                break;
            case 211:
                err = "找不到用户";
                break;
            case 212:
                err = "请提供手机号码";
                break;
            case 213:
                err = "手机号码对应的用户不存在。";
                break;
            case 214:
                err = "手机号码已经被注册";
                break;
            case 215:
                err = "未验证的手机号码";
                break;
            case 216:
                err = "未验证的邮箱地址";
                break;
            case 217:
                err = "无效的用户名，不允许空白用户名";
                break;
            case 218:
                err = "无效的密码，不允许空白密码";
                break;
            case 250:
                err = "连接的第三方账户没有返回用户唯一标示 id";
                break;
            case 251:
                err = "无效的账户连接，一般是因为 access token 非法引起的";
                break;
            case 252:
                err = "无效的微信授权信息";
                break;
            case 401:
                err = "未经授权的访问，没有提供 App id，或者 App id 和 App key 校验失败，请检查配置";
                break;
            case 502:
                err = "服务器维护中";
                break;
            case 503:
                err = "超过流量访问限制";
                break;
            case 601:
                err = "发送短信过于频繁";
                break;
            case 602:
                err = "发送短信失败";
                break;
            case 603:
                err = "无效的短信验证码，通常是不匹配或者过期";
                break;
        }
        if (err == null) {
            err = "网络错误!";
        }
        ShowToast(mMainActivity, err);

    }

    /**
     * Replaces any existing HUD so only one is referenced at a time, then builds a new one for the
     * given context with a wait message and the indeterminate spinner style.
     */
    public void ShowHud(Context context) {
        if (progressHUD != null) {
            progressHUD.c();
            progressHUD = null;
        }
        progressHUD = KProgressHUD.a(context)
                .a("请等待一下哈!")
                .a(KProgressHUD.Style.SPIN_INDETERMINATE);
        progressHUD.a();
    }

    /**
     * Cancels the previous toast so quick successive messages replace each other instead of
     * queueing. Hiding the HUD first means every message shown here also ends the wait indicator.
     */
    public void ShowToast(Context context, String msg) {
        HideHud();
        if (mToast != null) {
            mToast.cancel();
        }
        mToast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        mToast.show();
    }



    /**
     * Adds the counts in data to those stored for keyName inside a JSON map kept under jsonKey in
     * the "count" preferences; the string "0" stands for no pending counts. For example, stored
     * {"a":{"views":2}} plus data {"views":1,"likes":1} for key a becomes
     * {"a":{"views":3,"likes":1}}.
     */
    public void addCountData(String keyName,String jsonKey, Map<String,Integer> data) {
        final SharedPreferences countPrfs = mMainActivity.getSharedPreferences("count", Context.MODE_PRIVATE);
        Map<String, Map<String,Integer>> countDict = null;
        String countStr = countPrfs.getString(jsonKey, "0");

        if (countStr.equals("0")) {
            countDict = new HashMap<String, Map<String,Integer>>();
        } else {
            countDict = JSON.parseObject(countStr, new TypeReference<Map<String, Map<String,Integer>>>() {
            });
        }

        if (countDict.get(keyName) != null) {
            Map<String, Integer> countKey = countDict.get(keyName);
            // Existing fields are summed and new fields copied, so repeated calls accumulate until
            // submitData resets the entry to "0".
            for (String key : data.keySet() ) {
                Integer figure = countKey.get(key);
                if(figure != null) {
                    countKey.put(key, data.get(key) + figure);
                }else {
                    countKey.put(key, data.get(key));
                }
            }
            countDict.put(keyName, countKey);
        } else {
            countDict.put(keyName, data);
        }

        SharedPreferences.Editor editor = countPrfs.edit();
        editor.putString(jsonKey, JSON.toJSONString(countDict));
        editor.apply();
    }

    /**
     * Shrinks the source to one eighth on each side, e.g. 800x600 to 100x75, then blurs the small
     * copy with radius 20 via FastBlur. A side under 8 pixels scales to 0, which
     * Bitmap.createBitmap rejects, so the source needs at least 8 pixels each way.
     */
    public BitmapDrawable blur(Bitmap sentBitmap, Resources resources) {

        int scaleRatio = 8;
        final float BITMAP_SCALE = 1f / scaleRatio;
        final float BLUR_RADIUS = 20f;
        //先对原图做八分之一采样，来提高速度
        int width = (int) (sentBitmap.getWidth() * BITMAP_SCALE);
        int height = (int) (sentBitmap.getHeight() * BITMAP_SCALE);

        Bitmap bmpBlur = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmpBlur);
        // Scaling the canvas rather than the bitmap lets drawBitmap at 0,0 map the full source
        // onto the small target, and the filter flag smooths the downsampling.
        canvas.scale(BITMAP_SCALE, BITMAP_SCALE);
        Paint paint = new Paint();
        paint.setFlags(Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(sentBitmap, 0, 0, paint);
        bmpBlur = FastBlur.doBlur(bmpBlur, (int) BLUR_RADIUS, true);
        return new BitmapDrawable(resources, bmpBlur);
    }

    /**
     * Length is counted in UTF-16 units, 2 to 10 inclusive; a character outside the Basic
     * Multilingual Plane counts as two.
     */
    public boolean checkNickLength(String nn) {
        int len = nn.length();
        return len >= 2 && len <= 10;
    }

    public boolean checkNickName(String nn) {
        return Pattern.matches(NAME_PATTERN, nn);
    }

    /**
     * Appends the current time in milliseconds, which makes the string longer than 10 characters,
     * so it is cut to its first 9. For example, "ab" becomes "ab" plus the first 7 digits of the
     * time. A prefix of 9 or more characters leaves no time digits at all.
     */
    public String createNewUserName(String str) {
        long x = System.currentTimeMillis();
        String xx = str + x;
        if (xx.length() > 10) {
            xx = xx.substring(0, 9);
        }
        return xx;
    }

    /**
     * Counts calendar-day boundaries from fDate to oDate in the default time zone, not 24-hour
     * periods. From day 364 of a 365-day year to day 2 of the next, the loop adds 365 to give 367,
     * and 367 - 364 = 3. If oDate falls in an earlier year than fDate, the loop adds nothing.
     */
    public int daysOfTwo(Date fDate, Date oDate) {
        Calendar aCalendar = Calendar.getInstance();
        aCalendar.setTime(fDate);
        int day1 = aCalendar.get(Calendar.DAY_OF_YEAR);
        int year1 = aCalendar.get(Calendar.YEAR);
        aCalendar.setTime(oDate);
        int day2 = aCalendar.get(Calendar.DAY_OF_YEAR);
        // Across a new year, the days of each year passed count too.
        for (int year = year1; year < aCalendar.get(Calendar.YEAR); year++) {
            // December 31's day of year equals that year's length, so a leap year adds 366.
            day2 += new GregorianCalendar(year, Calendar.DECEMBER, 31).get(Calendar.DAY_OF_YEAR);
        }
        return day2 - day1;
    }

    /**
     * Reads a whole asset file as text in 1024-byte chunks and decrypts it with AES under the
     * getPassword key. It returns the plaintext, or null if the asset can't be opened or read.
     */
    public  String decryption(Context context, String name) {
        String res = null;
        try {
            InputStream in = context.getAssets().open(name);
            byte[] buffer = new byte[1024];
            String result = new String();
            StringBuilder sb = new StringBuilder();
            int rc = 0;
             while ((rc = in.read(buffer)) > 0 ) {
                String    restr2 = new String(buffer, 0, rc);
                  sb.append(restr2);
            }
            res = AES.decode(sb.toString(),getPassword(context));
         in.close();

            return res;
        } catch (IOException e) {
                   e.printStackTrace();

            }

        return res;

    }



    /**
     * Encrypts data with the getPassword key and writes it to mnr.mss under
     * Constants.APK_DOWNLOAD_PATH, creating the folder if needed and replacing any earlier
     * content. Failures to create the folder or file are ignored, and a write failure is only
     * printed.
     */
    public void encryption(Context context, String data) {
        try {
            File folder = new File(Constants.APK_DOWNLOAD_PATH);
            if (!folder.exists()) { //如果文件夹不存在
                try {
                    folder.mkdirs(); //创建文件夹
                } catch (Exception ignored) {
                }
            }
            File fi = new File(Constants.APK_DOWNLOAD_PATH + "/mnr.mss");
            if (!fi.exists()) {
                try {
                    fi.createNewFile();
                } catch (Exception ignored) {
                }
            }
            File f = new File(Constants.APK_DOWNLOAD_PATH + "/mnr.mss");
            FileOutputStream out = new FileOutputStream(f);
            OutputStream output = new BufferedOutputStream(out);
            output.write(AES.encode(data, getPassword(context)).getBytes());
            output.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public OkHttpClient getClient() {
        return client;
    }

    /**
     * Counts below 10,000 are shown as is. Larger ones are shown in units of ten thousand with one
     * truncated decimal: 123456 gives 12, and (123456 - 120000) / 1000 = 3, so "12.3 万"; 19999
     * shows as "1.9 万".
     */
    public String getDisplayCount(long count) {
        if(count < 10000L) {
            return String.valueOf(count);
        } else {
            long t = count/10000L;
            return t + "." + ((count - (10000L * t))/1000L) + " 万";
        }
    }

    /**
     * Grabs the key frame nearest to time seconds and saves it as an 80-quality JPEG named by the
     * current milliseconds at the external storage root. It returns that path, or null when
     * writing fails.
     */
    public String getImageFromVideo(String videoPath, int time){
        MediaMetadataRetriever media = new MediaMetadataRetriever();
        media.setDataSource(videoPath);
        // getFrameAtTime takes microseconds, so seconds are multiplied by 1,000,000; the product
        // is an int, so it stays correct only up to 2147 seconds.
        Bitmap bitmap = media.getFrameAtTime(1000*1000 * time, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);//对应5000000: 第5秒
        String path = Environment.getExternalStorageDirectory() + File.separator + System.currentTimeMillis() +".jpg";
        try {
            FileOutputStream out = new FileOutputStream(path);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            out.close();
        }catch (Exception e){
            e.printStackTrace();
            path = null;
        }
        return path;

    }

    /**
     * Caps badge text so 100 and above show as "99+"; smaller numbers, negatives included, pass
     * through unchanged.
     */
    public String getMsgCount(int n) {
        if(n > 99) {
            return "99+" ;
        } else {
            return String.valueOf(n);
        }
    }

    /**
     * Reads the item id from a product URL, preferring the itemId query parameter over id, and
     * returns null when neither is present.
     */
    public String getTBorTMallItemIdByUrl(String url) {
        Uri uri = Uri.parse(url);
        String itemId = uri.getQueryParameter("itemId");
        if(itemId == null) {
            itemId = uri.getQueryParameter("id");
        }
        return itemId;
    }

    /**
     * Asks for the newest android_update_info row by createdAt and hands the result or error to
     * callback.
     */
    public void getUpdateInfo(GetCallback<AVObject> callback) {
        AVQuery<AVObject> query = new AVQuery<>("android_update_info");
        query.orderByDescending("createdAt");
        query.getFirstInBackground(callback);
    }
    /**
     * Returns -1 if the package manager can't find this package.
     */
    public int getVersionCode() {
        PackageManager pm = mMainActivity.getPackageManager();
       int versionCode = -1;
        try {
            PackageInfo packageInfo = pm.getPackageInfo(mMainActivity.getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }
    /**
     * Refreshes the logged-in user and then their user_data object; without a logged-in user it
     * returns at once. fetch() runs synchronously on the calling thread and its failure is
     * ignored. The background fetch of user_data has an empty callback, so nothing here uses its
     * result.
     */
    public void initNetWork() {
        AVUser currentUser = AVUser.getCurrentUser();
        if(currentUser == null) {
            return ;
        }

        if(currentUser.isDataAvailable()) {
            try {
                currentUser.fetch();
            } catch (AVException ignored) {
            }
        }

        currentUser.getAVObject("user_data").fetchInBackground(new GetCallback<AVObject>() {
            @Override
            public void done(AVObject avObject, AVException e) {

            }
        });
    }
    /**
     * Accepts 11-digit numbers beginning 13x, 15x with the third digit not 4, 18x, or 176 to 178.
     * Through the second pattern it also accepts 170 numbers whose fourth digit is 0, 5 or 9. For
     * example, 15412345678 fails both patterns while 13812345678 passes.
     */
    public boolean isMobileNum(String mobiles) {
        Pattern p = Pattern.compile("^((13[0-9])|(15[^4,\\D])|(18[0-9])|(17[6-8]))\\d{8}$");
        Matcher m = p.matcher(mobiles);
        if(!m.matches()) {
            p = Pattern.compile("^((170)[0|5|9])\\d{7}$");
            m = p.matcher(mobiles);
        }
        return m.matches();
    }

    /**
     * Requires 6 to 20 characters, all ASCII letters, digits or underscores.
     */
    public boolean isPassword(String password) {
        Pattern p = Pattern.compile("^[0-9_a-zA-Z]{6,20}$");
        Matcher m = p.matcher(password);
        return m.matches();
    }
    /**
     * Allows at most one update check per calendar day. The first call stores the time and returns
     * true. Later calls return false until daysOfTwo reports a new day, then store the new time
     * and return true. Because daysOfTwo counts date changes, a check at 23:59 followed by one at
     * 00:01 counts as a new day.
     */
    public boolean shouldCheckUpdate() {
        final SharedPreferences countPrfs = mMainActivity.getSharedPreferences("count", Context.MODE_PRIVATE);
        Long lastCheckUpdateTime = countPrfs.getLong("last_check_app_update", 0);

        if (lastCheckUpdateTime == 0) {
            SharedPreferences.Editor editor = countPrfs.edit();
            editor.putLong("last_check_app_update", System.currentTimeMillis());
            editor.apply();
        } else {
            if (daysOfTwo(new Date(lastCheckUpdateTime), new Date()) < 1) {
                return false;
            } else {
                SharedPreferences.Editor editor = countPrfs.edit();
                editor.putLong("last_check_app_update", System.currentTimeMillis());
                editor.apply();
            }
        }
        return true;
    }
    /**
     * Turns the age of date in whole minutes into a relative label: under 5 is just now, under 60
     * is minutes, and under 1440 is whole hours (90 minutes gives 1). Up to 2879 is yesterday and
     * up to 4319 the day before; older dates use month-day hours:minutes. A future date gives a
     * negative age and so the just-now label.
     */
    public String stringFromDate(Date date) {
        Date nowDate = new Date();
        long comps = (nowDate.getTime() - date.getTime())/1000/60;

        if(comps < 5){
            return "刚刚";
        }else if(comps < 60){
            return comps + "分钟前";
        }else if(comps < 1440){
            return comps/60 + "小时前";
        }else if(comps < 2880){
            return "昨天";
        }else if(comps < 4320){
            return "前天";
        }else{
            SimpleDateFormat formatter = new SimpleDateFormat("MM-dd HH:mm");
            return formatter.format(date);
        }
    }
    /**
     * Sends the counters gathered by addCountData for the tb_items, Post and user_data classes.
     * Each non-empty map is reset to "0" in preferences first; then the objects whose objectIds
     * are its keys are fetched and each stored field is added with increment before a batch save.
     * Resetting before the query lets counts added while it runs start a fresh map.
     */
    public void submitData() {
        String[] keys = {"tb_items","Post","user_data"};
        final SharedPreferences countPrfs = mMainActivity.getSharedPreferences("count", Context.MODE_PRIVATE);

        for (int s = 0; s < keys.length; s++) {
            final String countStr = countPrfs.getString(keys[s], "0");
            final String jsonKey = keys[s];
            if (!countStr.equals("0")) {
                final Map<String, Map<String, Integer>> countDict = JSON.parseObject(countStr, new TypeReference<Map<String, Map<String, Integer>>>() {
                });
                Set<String> keySet = countDict.keySet();
                if(!keySet.isEmpty()) {
                    SharedPreferences.Editor editor = countPrfs.edit();
                    editor.putString(keys[s], "0");
                    editor.apply();

                    AVQuery<AVObject> query = new AVQuery<AVObject>(keys[s]);
                    query.whereContainedIn("objectId", keySet);
                    // Fetches up to 1000 matching objects per class in one query.
                    query.limit(1000);
                    query.findInBackground(new FindCallback<AVObject>() {
                        @Override
                        public void done(final List<AVObject> avObjects, AVException e) {
                            if (e == null) {
                                Map<String, Integer> countKey = null;
                                for (int p = 0; p < avObjects.size(); p++ ) {
                                    AVObject obj = avObjects.get(p);
                                    // Each returned id is a key of countDict, since the query
                                    // filtered on exactly those ids.
                                    countKey = countDict.get(obj.getObjectId());

                                    Set<String> countKeySet = countKey.keySet();
                                    for (String key : countKeySet) {
                                        obj.increment(key, countKey.get(key));
                                    }
                                }
                                AVObject.saveAllInBackground(avObjects);
                            } else {
                                // The counts were cleared above; they go back to be sent next time.
                                for (String id : countDict.keySet()) {
                                    addCountData(id, jsonKey, countDict.get(id));
                                }
                            }
                        }
                    });


                }
            }
        }
    }


}
