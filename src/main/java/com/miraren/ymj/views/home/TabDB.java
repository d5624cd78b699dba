/*
 * Describes the fixed four-tab layout as parallel arrays of fragment classes, normal icons,
 * highlighted icons and labels, all in the order benefit, quan, jiukuai, me, so index i in each
 * describes the same tab. The getters build new arrays on each call. initAllFragments puts one
 * instance of each fragment into a static list, which MainActivity reads to show the first tab.
 */
package com.miraren.ymj.views.home;

import android.support.v4.app.Fragment;

import com.miraren.ymj.R;
import com.miraren.ymj.views.benefit.BenefitFragment;
import com.miraren.ymj.views.jiukuai.JiukuaiFragment;
import com.miraren.ymj.views.me.MeFragment;
import com.miraren.ymj.views.quan.QuanFragment;

import java.util.ArrayList;
import java.util.List;

public class TabDB {
    private static List<Fragment> fragmentlist = new ArrayList<>();
    private static BenefitFragment mBenefit_fragment;
    private static QuanFragment mQuan_fragment;
    private static JiukuaiFragment mJiukuai_fragment;
    private static MeFragment mMe_fragment;


    public static List<Fragment> getFragmentList() {
        return fragmentlist;
    }

    public static Class[] getFragments() {
        return new Class[]{

                BenefitFragment.class,
                QuanFragment.class,
                JiukuaiFragment.class,
                MeFragment.class
        };
    }
    public static int[] getTabsImg() {
        return new int[]{
                R.drawable.benefit_normal,
                R.drawable.quan_normal,
                R.drawable.jiukuai_normal,
                R.drawable.me_normal
        };
    }

    public static int[] getTabsImgLight() {
        return new int[]{
                R.drawable.benefit_light,
                R.drawable.quan_light,
                R.drawable.jiukuai_light,
                R.drawable.me_light
        };
    }

    public static String[] getTabsTxt() {
        return new String[]{
                "优惠精选",
                "淘券直播",
                "九块邮",
                " 我"
        };
    }

    /**
     * Appends without clearing, so a second call leaves eight entries, while get(0) still returns
     * the first benefit fragment.
     */
    public static void initAllFragments() {
        mBenefit_fragment = new BenefitFragment();
        mQuan_fragment = new QuanFragment();
        mJiukuai_fragment = new JiukuaiFragment();
        mMe_fragment = new MeFragment();

        fragmentlist.add(mBenefit_fragment);
        fragmentlist.add(mQuan_fragment);
        fragmentlist.add(mJiukuai_fragment);
        fragmentlist.add(mMe_fragment);
    }
}
