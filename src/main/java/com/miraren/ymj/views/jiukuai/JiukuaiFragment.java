/*
 * Builds a tabbed screen of nine titled tabs, each backed by its own JiukuaiDetailFragment.
 * JiukuaiFragmentAdapter puts the pages in a ViewPager, and the pager is linked to a TabLayout.
 * onCreateView finds the pager before setupViewPager runs, because setup needs it. Each tab index
 * is turned into a category through setItemCat, with the value 6 skipped.
 */
package com.miraren.ymj.views.jiukuai;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.avos.avoscloud.AVAnalytics;
import com.miraren.ymj.R;
import com.miraren.ymj.utils.Tools;
import com.miraren.ymj.widget.MyBaseFragment;

import java.util.ArrayList;
import java.util.List;

public class JiukuaiFragment extends MyBaseFragment {
    private View mView;
    private ViewPager mViewPager;
    private TabLayout mTabLayout;


    private void setupViewPager(View view) {
        mTabLayout = (TabLayout) view.findViewById(R.id.tab_FindFragment_title);
        // Tabs start out scrollable and switch to fixed below only when all of them fit.
        mTabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);

        List<String> titles = new ArrayList<String>();
        titles.add("上新");
        titles.add("家居");
        titles.add("美食");
        titles.add("服饰");
        titles.add("化妆");
        titles.add("母婴");
        titles.add("数码");
        titles.add("办公");
        titles.add("其他");
        List<Fragment> list = new ArrayList<Fragment>();
        for (int i = 0; i < titles.size(); i++) {
            mTabLayout.addTab(mTabLayout.newTab().setText(titles.get(i)));
            JiukuaiDetailFragment jiukuaiDetailFragment = new JiukuaiDetailFragment();
            // Indices 6 to 8 pass i+1, so the value 6 is never passed. Tab 6 passes 7, which
            // setItemCat stores as mItemCat 6. Tab 0 passes 0, which becomes -1: the
            // all-categories query.
            if(i >= 6) {
                jiukuaiDetailFragment.setItemCat(i+1);
            } else {
                jiukuaiDetailFragment.setItemCat(i);
            }
            list.add(jiukuaiDetailFragment);
        }
        // The pages live inside this fragment, so the child fragment manager holds them.
        JiukuaiFragmentAdapter adapter = new JiukuaiFragmentAdapter(getChildFragmentManager(), list, titles);
        mViewPager.setAdapter(adapter);
        mTabLayout.setupWithViewPager(mViewPager);
        // Nine tabs at 40 each make 360; the tabs switch to fixed mode only when screenWidth is
        // above that.
        if (titles.size() * 40 <  Tools.getInstance().screenWidth) {
            mTabLayout.setTabMode(TabLayout.MODE_FIXED);
        }
        mViewPager.setCurrentItem(0);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_jiukuai, container, false);

        mViewPager = (ViewPager) mView.findViewById(R.id.vp_FindFragment_pager);
        // mViewPager must be assigned before setupViewPager, which sets its adapter.
        setupViewPager(mView);

        return mView;

    }

    @Override
    public void onPause() {
        super.onPause();
        AVAnalytics.onFragmentEnd("jiukuaiFragment");
    }

    @Override
    public void onResume() {
        super.onResume();

        AVAnalytics.onFragmentStart("jiukuaiFragment");

    }

}
