/*
 * Hosts the ranking screen: a header label, a back button and a three-tab pager. The tabs are the
 * all-web discount, coupon and 9.9-yuan free-shipping rankings. The layout comes from getLayoutId;
 * initView builds the UI through initUi and setupViewPager, and initData does nothing. On destroy
 * the activity releases the Alibaba trade SDK before the base class tears down.
 */
package com.miraren.ymj.views.rank;

import android.annotation.TargetApi;
import android.os.Build;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alibaba.baichuan.android.trade.AlibcTradeSDK;
import com.miraren.ymj.R;
import com.miraren.ymj.views.jiukuai.JiukuaiFragmentAdapter;
import com.miraren.ymj.widget.MyBaseActivity;

import java.util.ArrayList;
import java.util.List;

public class RankActivity extends MyBaseActivity {

    private ViewPager mViewPager;
    private TabLayout mTabLayout;
    private LayoutInflater layoutInflater;
    private TextView updateNum=null;


    @Override
    protected String getPageTag() {
        return "排行榜";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_rank;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        layoutInflater = LayoutInflater.from(this);

        initUi();
    }

    private void initUi() {
        updateNum=(TextView)findViewById(R.id.update_num);
        // The header tells the user that the lists cover the last 24 hours and update in real
        // time.
        updateNum.setText("24小时热门排行榜，实时更新");

        ImageButton backBtn = (ImageButton) findViewById(R.id.back_btn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mViewPager = (ViewPager) findViewById(R.id.vp_FindFragment_pager);
        setupViewPager();

    }

    /**
     * Sets or clears only the FLAG_TRANSLUCENT_STATUS bit in the window flags, leaving the other
     * flags untouched, and then reapplies the attributes.
     */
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


    private void setupViewPager() {
        mTabLayout = (TabLayout) findViewById(R.id.tab_FindFragment_title);
        mTabLayout.setTabMode(TabLayout.MODE_FIXED);

        List<String> titles = new ArrayList<>();
        titles.add("全网优惠");
        titles.add("淘券");
        titles.add("9.9元包邮");
        // titles and listFragment are filled in the same order, so index i of each list belongs to
        // the same tab, and they must stay in step when tabs are added or reordered.
        List<Fragment> listFragment = new ArrayList<>();
        mTabLayout.addTab(mTabLayout.newTab().setText(titles.get(0)));
        listFragment.add(new BenefitRankFragment());
        mTabLayout.addTab(mTabLayout.newTab().setText(titles.get(1)));
        listFragment.add(new QuanRankFragment());
        mTabLayout.addTab(mTabLayout.newTab().setText(titles.get(2)));
        listFragment.add(new JiukuaiRankFragment());

        JiukuaiFragmentAdapter adapter = new JiukuaiFragmentAdapter(
                getSupportFragmentManager(), listFragment, titles);
        mViewPager.setAdapter(adapter);
        // setupWithViewPager rebuilds the tab row from the pager's adapter, so it must follow
        // setAdapter, and the tabs added by hand above are replaced.
        mTabLayout.setupWithViewPager(mViewPager);
        mViewPager.setCurrentItem(0);

    }

    @Override
    protected void onDestroy() {
        // The trade SDK is released before super.onDestroy, each time this activity is destroyed.
        AlibcTradeSDK.destory();
        super.onDestroy();
    }
}
