/*
 * Shows up to twenty discount_item records created in the last 24 hours, ranked by click count, in
 * a one-column list with pull-to-refresh. onCreateView wires the views and registers the fragment
 * for both refresh callbacks. onActivityCreated attaches an adapter built on the shared data list
 * and calls canRefreshLayout.c() when that list is empty. onRefresh starts a delayed query whose
 * callback replaces the list contents. The isLoading flag is set by onRefresh and cleared only in
 * the query callback, so a refresh requested while a query is running is dropped.
 */
package com.miraren.ymj.views.rank;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVAnalytics;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.FindCallback;
import com.canyinghao.canrefresh.CanRefreshLayout;
import com.melnykov.fab.FloatingActionButton;
import com.miraren.ymj.R;
import com.miraren.ymj.utils.Tools;
import com.miraren.ymj.widget.MyBaseFragment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class QuanRankFragment extends MyBaseFragment implements CanRefreshLayout.a, CanRefreshLayout.b {

    private View mView;
    private RecyclerView mRecyclerView;
    private StaggeredGridLayoutManager staggeredGridLayoutManager;

    private boolean isLoading = false;

    private boolean hasMore = true;
    private CanRefreshLayout canRefreshLayout;

    /**
     * The same list instance is handed to the adapter in onActivityCreated and is only mutated in
     * place, never reassigned, so the adapter shows every change once notifyDataSetChanged is
     * called.
     */
    private List<AVObject> data = new ArrayList<>();
    private QuanRankRecyclerViewAdapter recyclerViewAdapter;

    private TextView updateNum=null;

    public QuanRankFragment() {
        // Required empty public constructor
    }
    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
    }

    protected void downRefreshFunc() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        // Calendar is lenient by default, so moving the 12-hour HOUR field back by 24 rolls the
        // date: at 3 PM the field becomes 3 - 24 = -21, which normalizes to 3 PM the previous day.
        calendar.set(Calendar.HOUR, calendar.get(Calendar.HOUR) - 24);
        AVQuery<AVObject> query = new AVQuery<AVObject>("discount_item");
        // If the network request fails, cached results are used instead.
        query.setCachePolicy(AVQuery.CachePolicy.NETWORK_ELSE_CACHE);
        query.orderByDescending("click_num");
        // Only items created after that moment qualify. The 20 with the highest click_num are
        // kept, and that is the field the adapter's click handlers increment.
        query.whereGreaterThan("createdAt", calendar.getTime());
        query.limit(20);

        query.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> foundObjects, AVException e) {
                if (e == null) {
                    if (foundObjects.size() > 0) {
                        // The list is replaced only when results arrive; an empty result keeps the
                        // current items and just shows a toast.
                        data.clear();
                        data.addAll(foundObjects);
                        recyclerViewAdapter.notifyDataSetChanged();
                    } else {
                        Tools.getInstance().ShowToast(getActivity(), "没有新的淘券信息了,您可以看看别的优惠信息");
                    }
                } else {
                    Tools.getInstance().ShowError(getActivity(), e.getCode());
                }

                // This runs after success, an empty result and an error alike. Clearing isLoading
                // here is what lets the next onRefresh start a query.
                canRefreshLayout.a();
                isLoading = false;
            }
        });

    }

    @Override
    public void onLoadMore() {
        // Load-more only calls canRefreshLayout.b() and fetches nothing, so the list is limited to
        // the single page of 20 from downRefreshFunc.
        canRefreshLayout.b();
    }

    @Override
    public void onRefresh() {
        // Requests are ignored while a query is in flight. postDelayed on the view runs
        // downRefreshFunc on the UI thread after 50 ms.
        if (!isLoading) {
            isLoading = true;
            canRefreshLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    downRefreshFunc();
                }
            }, 50);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This relies on onCreateView having run first, since mRecyclerView and canRefreshLayout
        // are assigned there. A span count of 1 gives a single vertical column.
        staggeredGridLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(staggeredGridLayoutManager);
        recyclerViewAdapter = new QuanRankRecyclerViewAdapter(getActivity(), data);
        mRecyclerView.setAdapter(recyclerViewAdapter);

        // Only an empty list triggers c(), so an instance that still holds results when its view
        // is recreated keeps them.
        if (data.size() < 1) {
            canRefreshLayout.c();
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mView = inflater.inflate(R.layout.fragment_quan, container, false);
        updateNum=(TextView)mView.findViewById(R.id.update_num);
        // The update_num label from the layout is not used by this list and stays hidden.
        updateNum.setVisibility(View.GONE);
        canRefreshLayout = (CanRefreshLayout) mView.findViewById(R.id.refresh);
        canRefreshLayout.setStyle(1, 1);
        // The fragment handles both callbacks itself, through onLoadMore and onRefresh.
        canRefreshLayout.setOnLoadMoreListener(this);
        canRefreshLayout.setOnRefreshListener(this);

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        lp.setMargins(0, 0, 0, 0);
        canRefreshLayout.setLayoutParams(lp);
        mRecyclerView = (RecyclerView) mView.findViewById(R.id.can_content_view);

        final FloatingActionButton actionButton = (FloatingActionButton) mView.findViewById(R.id.fab);
        actionButton.attachToRecyclerView(mRecyclerView);
        // The button starts hidden and is tied to the list's scrolling. Tapping it jumps back to
        // the first item.
        actionButton.hide(false);
        actionButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mRecyclerView.scrollToPosition(0);
            }
        });
        return mView;
    }


    @Override
    public void onResume() {
        super.onResume();
        // This is paired with onFragmentEnd in onPause under the same name, so each visible period
        // is reported as one session.
        AVAnalytics.onFragmentStart("quanRankFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        AVAnalytics.onFragmentEnd("quanRankFragment");
    }
}
