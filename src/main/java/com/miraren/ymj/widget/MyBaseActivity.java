/*
 * Subclasses supply four hooks. onCreate calls getLayoutId, then initData, then initView, so the
 * content view exists before either init step runs. getPageTag names the screen for AVAnalytics,
 * which marks each visible period between onResume and onPause.
 */
package com.miraren.ymj.widget;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;

import com.avos.avoscloud.AVAnalytics;
import com.miraren.ymj.utils.Tools;

/**
 * Base screen: records the display size in Tools, sets the layout, then runs initData and initView.
 */
public abstract class MyBaseActivity extends AppCompatActivity {

    protected abstract int getLayoutId();

    protected abstract String getPageTag();

    protected abstract void initData();

    protected abstract void initView();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // The size is written on every creation, so each new or recreated screen refreshes the
        // shared values.
        Tools.getInstance().screenWidth = dm.widthPixels;
        Tools.getInstance().screenHeight = dm.heightPixels;
        setContentView(getLayoutId());
        initData();
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Start and end must get the same tag, so getPageTag should return the same text on every
        // call for one screen.
        AVAnalytics.onFragmentStart(getPageTag());
    }

    @Override
    protected void onPause() {
        super.onPause();
        AVAnalytics.onFragmentEnd(getPageTag());
    }
}
