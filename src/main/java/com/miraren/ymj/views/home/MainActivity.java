/*
 * Hosts the app's four main tabs in a FragmentTabHost, built from TabDB's parallel arrays, under a
 * toolbar whose title and search button follow the selected tab. initData registers the activity
 * in the Tools singleton, stores any deep-link post id and builds the fragments; initView then
 * builds the toolbar, tabs and first fragment. If a post id is pending, initView fetches that post
 * and opens PostDetailActivity. Otherwise it either runs a silent update check or calls CheckRate.
 * Update info is fetched once into mCheckUpdateInfo and reused, and the update dialog is created
 * lazily and kept.
 */
package com.miraren.ymj.views.home;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.GetCallback;
import com.miraren.ymj.R;
import com.miraren.ymj.utils.Constants;
import com.miraren.ymj.utils.TimeUtil;
import com.miraren.ymj.utils.Tools;
import com.miraren.ymj.views.benefit.PostDetailActivity;
import com.miraren.ymj.views.search.SearchActivity;
import com.miraren.ymj.widget.MyBaseActivity;
import com.zxinsight.mlink.annotation.MLinkDefaultRouter;

@MLinkDefaultRouter
public class MainActivity extends MyBaseActivity implements TabHost.OnTabChangeListener {

    private FragmentTabHost tabHost;

    private Toolbar mToolbar;
    private LayoutInflater layoutInflater;

    private int mNowIndex = 0;
    private ImageButton search_btn;

    private TextView top_textview;
    /**
     * Indexed by tab position, so it must keep four entries in the same order as TabDB's tabs.
     */
    String[] top_texts = new String[]{"优买集", "淘券直播", "九块邮", " 我"};

    /**
     * Built on the first showUpdateDialog that finds a newer version and reused afterwards;
     * onRequestPermissionsResult also calls into it.
     */
    private com.qiangxi.checkupdatelibrary.c.a mUpdateDialog;
    private com.qiangxi.checkupdatelibrary.a.a mCheckUpdateInfo = null;


    /**
     * Uses the normal icon and label at index i of TabDB's arrays.
     */
    private View getTabView(int i) {
        View view = layoutInflater.inflate(R.layout.main_tab_layout, null);
        ImageView imageView = (ImageView) view.findViewById(R.id.tab_imageview);
        TextView textView = (TextView) view.findViewById(R.id.tab_textview);
        imageView.setBackgroundResource(TabDB.getTabsImg()[i]);
        textView.setText(TabDB.getTabsTxt()[i]);
        return view;
    }

    private void initTab() {
        tabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        tabHost.setup(this, getSupportFragmentManager(), R.id.content);
        tabHost.getTabWidget().setDividerDrawable(null);
        tabHost.setOnTabChangedListener(this);
        String[] tabString = TabDB.getTabsTxt();

        // Tab i takes its label, used as tab id, and its fragment class from index i in TabDB, so
        // those arrays must stay the same length and order.
        for (int i = 0; i < tabString.length; i++) {

            TabHost.TabSpec tabSpec = tabHost.newTabSpec(tabString[i]).setIndicator(getTabView(i));
            tabHost.addTab(tabSpec, TabDB.getFragments()[i], null);

            tabHost.setTag(i);
        }
        // A TabHost keeps a single change listener, so this one replaces the activity set earlier,
        // and tab changes update mNowIndex and restyle the bar here.
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                mNowIndex = tabHost.getCurrentTab();
                updateTab();
            }
        });
        // Styles the bar once for the initial tab 0, because no change event has fired yet.
        updateTab();
    }

    private void initToolBar() {
        top_textview = (TextView) findViewById(R.id.app_name);
        search_btn = (ImageButton) findViewById(R.id.search_btn);
        search_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent search_intent = new Intent(MainActivity.this, SearchActivity.class);
                // The search screen receives the current tab index, 0 to 3, as "type".
                search_intent.putExtra("type", mNowIndex);
                startActivity(search_intent);
            }
        });

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setTitle("");
        setSupportActionBar(mToolbar);
    }

    private void setDefaultFragment() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Needs TabDB.initAllFragments to have filled the list, as initData does; on an empty list
        // get(0) throws IndexOutOfBoundsException.
        transaction.replace(R.id.content, TabDB.getFragmentList().get(0));
        transaction.commit();
    }


    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }


    private void showUpdateDialog(boolean showMsg) {
        // A dialog is built only when cached info exists and its c() value is greater than the
        // installed version code; otherwise the up-to-date toast shows only if showMsg is set.
        if (mCheckUpdateInfo != null && mCheckUpdateInfo.c() > Tools.getInstance().getVersionCode()) {
            if (mUpdateDialog == null) {
                mUpdateDialog = new com.qiangxi.checkupdatelibrary.c.a(this);
            }
            // The chain copies the cached fields into the dialog along with a string built from
            // c(), such as "miraren12.apk" when c() is 12, Constants.APK_DOWNLOAD_PATH and the
            // launcher icon, then shows it.
            mUpdateDialog.a(mCheckUpdateInfo.g())
                    .b(mCheckUpdateInfo.a() + "有更新啦!")
                    .c(mCheckUpdateInfo.f())
                    .d(mCheckUpdateInfo.e())
                    .e(mCheckUpdateInfo.d())
                    .a(mCheckUpdateInfo.b())
                    .g("miraren" + mCheckUpdateInfo.c() + ".apk")
                    .f(Constants.APK_DOWNLOAD_PATH)
                    .a(true).a(R.mipmap.ic_launcher)
                    .h(mCheckUpdateInfo.a())
                    .show();
        } else if (showMsg) {
            Tools.getInstance().ShowToast(this, "已经是最新版本!");
        }
    }

    public void setCurrentTab(int index) {
        tabHost.setCurrentTab(index);
    }

    /**
     * The current tab gets colorPrimary text and its light icon and drives updateToolbar, while
     * the others get gray text and normal icons. Icons are picked by child position, so child i
     * must be the tab added from TabDB index i.
     */
    private void updateTab() {
        TabWidget tabWidget = tabHost.getTabWidget();
        for (int i = 0; i < tabWidget.getChildCount(); i++) {
            View view = tabWidget.getChildAt(i);
            ImageView imageView = (ImageView) view.findViewById(R.id.tab_imageview);
            if (i == tabHost.getCurrentTab()) {
                TextView mTextview = (TextView) view.findViewById(R.id.tab_textview);
                mTextview.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
                imageView.setBackgroundResource(TabDB.getTabsImgLight()[i]);
                updateToolbar(i);
            } else {
                TextView mTextview = (TextView) view.findViewById(R.id.tab_textview);
                mTextview.setTextColor(ContextCompat.getColor(this, R.color.uvv_gray));
                imageView.setBackgroundResource(TabDB.getTabsImg()[i]);
            }
        }
    }

    private void updateToolbar(int index) {
        // Tab 0 shows its title at 22 sp, bold and in colorPrimary, and every other tab uses 18
        // sp, normal weight and black.
        if (index == 0) {
            top_textview.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
            top_textview.setTextSize(22);
            top_textview.getPaint().setFakeBoldText(true);

        } else {
            top_textview.setTextColor(ContextCompat.getColor(this, R.color.uvv_black));
            top_textview.setTextSize(18);
            top_textview.getPaint().setFakeBoldText(false);
        }

        top_textview.setText(top_texts[index]);

        // INVISIBLE, unlike GONE, keeps the button's space, so the title does not move on tab 3.
        if (index == 3) {
            search_btn.setVisibility(View.INVISIBLE);
        } else {
            search_btn.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected String getPageTag() {
        return "首页";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void initData() {
        // Lets other code reach this activity through the Tools singleton.
        Tools.getInstance().mMainActivity = this;
        // A link such as miraren://post?post_id=123 opens that post (see initView).
        Uri link = getIntent().getData();
        if (link != null && link.getQueryParameter("post_id") != null) {
            Tools.getInstance().PostId = link.getQueryParameter("post_id");
        }
        TabDB.initAllFragments();
    }

    @Override
    protected void initView() {
        layoutInflater = LayoutInflater.from(this);
        initToolBar();
        initTab();
        setDefaultFragment();

        // A pending post id takes priority over the update check, and the HUD stays up while the
        // "post" row whose post_id equals the stored string as a number (e.g. "123" to 123) is
        // fetched in the background.
        if (!Tools.getInstance().PostId.equals("")) {
            Log.d("czx", Tools.getInstance().PostId);
            Tools.getInstance().ShowHud(this);
            AVQuery<AVObject> query = new AVQuery<>("post");
            query.whereEqualTo("post_id", Integer.valueOf(Tools.getInstance().PostId));

            query.getFirstInBackground(new GetCallback<AVObject>() {
                @Override
                public void done(AVObject avObject, AVException e) {
                    if (e != null) {
                        Tools.getInstance().ShowError(MainActivity.this, e.getCode());
                    } else {
                        // The stored id is cleared only when the query returns without error, so
                        // it stays set after a failed lookup; with no object returned, nothing is
                        // opened.
                        Tools.getInstance().PostId = "";
                        if (avObject != null) {
                            Intent info_intent = new Intent(MainActivity.this, PostDetailActivity.class);
                            info_intent.putExtra("postData", avObject);
                            MainActivity.this.startActivity(info_intent);
                        }
                    }
                    // Runs on both the error and the success path, so the HUD always closes.
                    Tools.getInstance().HideHud();
                }
            });
        } else {
            // Tools decides between a silent update check, where showMsg is false, and CheckRate.
            if (Tools.getInstance().shouldCheckUpdate()) {
                checkUpdate(false);
            } else {
                Tools.getInstance().CheckRate();
            }
        }
    }

    /**
     * Fetches the update record once and then reuses the cache. showMsg marks a user-requested
     * check: only then do the HUD, error messages and up-to-date toast appear, so the startup
     * check stays silent unless an update exists.
     */
    public void checkUpdate(final boolean showMsg) {
        if (mCheckUpdateInfo == null) {
            if (showMsg) {
                Tools.getInstance().ShowHud(this);
            }
            Tools.getInstance().getUpdateInfo(new GetCallback<AVObject>() {
                @Override
                public void done(AVObject object, AVException e) {
                    if (showMsg) {
                        Tools.getInstance().HideHud();
                    }
                    if (object != null) {
                        // Checked again because an overlapping fetch may have filled the cache
                        // meanwhile, and the record stored first is kept.
                        if (mCheckUpdateInfo == null) {
                            mCheckUpdateInfo = new com.qiangxi.checkupdatelibrary.a.a();

                            // Copies appName, isForce, the updatedAt time as display text, apkUrl,
                            // size, versionCode, versionName and changeLog from the server object.
                            mCheckUpdateInfo
                                    .a(object.getString("appName"))
                                    .b(object.getInt("isForce"))
                                    .d(TimeUtil.getDisplayTime(object.getUpdatedAt()))
                                    .e(object.getString("apkUrl"))
                                    .a(object.getNumber("size").floatValue())
                                    .a(object.getInt("versionCode"))
                                    .c(object.getString("versionName"))
                                    .b(object.getString("changeLog"));
                        }
                        showUpdateDialog(showMsg);
                    } else if (e != null) {
                        if (showMsg) {
                            Tools.getInstance().ShowError(MainActivity.this, e.getCode());
                        }
                    } else {
                        if (showMsg) {
                            Tools.getInstance().ShowToast(MainActivity.this, "已经是最新版本!");
                        }
                    }
                }
            });
        } else {
            showUpdateDialog(showMsg);
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.d("czx", "onRequestPermissionsResult: " + requestCode);

        // 动态权限返回
        if (grantResults.length > 0 && permissions[0].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE) && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (requestCode == 0) {
                mUpdateDialog.a();
            }

        } else {
            Toast.makeText(this, "权限被拒绝", Toast.LENGTH_SHORT).show();

        }
    }

    @Override
    public void onTabChanged(String tabId) {

    }
}
