/*
 * Shows the 20 most-clicked "post" records created in the last 24 hours as a one-column ranked
 * list with pull-to-refresh. onCreateView inflates the layout and wires up the refresh layout, the
 * list and the scroll-to-top button. onActivityCreated then attaches the adapter to the shared
 * data list and calls the refresh layout's c() when that list is empty. A refresh goes through
 * onRefresh, which is gated by isLoading and posts downRefreshFunc after 50 ms; the query callback
 * replaces the list contents, notifies the adapter and clears isLoading.
 */
package com.miraren.ymj.views.rank;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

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

public class BenefitRankFragment extends MyBaseFragment implements CanRefreshLayout.a, CanRefreshLayout.b {
    private View mView;
    private CanRefreshLayout canRefreshLayout;
    private RecyclerView mRecyclerView;
    private StaggeredGridLayoutManager staggeredGridLayoutManager;

    private BenefitRankRecyclerViewAdapter recyclerViewAdapter;
    /**
     * True from the moment onRefresh schedules a query until its callback runs, so repeated pull
     * gestures start only one query at a time.
     */
    private boolean isLoading = false;
    /**
     * Owned here and handed by reference to the adapter, so it must be changed in place with clear
     * and addAll and never reassigned, or the adapter would keep showing the old list.
     */
    private List<AVObject> data = new ArrayList<>();

    protected void downRefreshFunc() {
        Calendar cl = Calendar.getInstance();
        cl.setTime(new Date());
        // Calendar is lenient by default, so an hour value 24 below the current one rolls back a
        // full day: at 15:30, HOUR is 3 (PM) and is set to -21, which gives 15:30 on the previous
        // day.
        cl.set(Calendar.HOUR, cl.get(Calendar.HOUR) - 24); //这时候的cl才是24小时前

        AVQuery<AVObject> query = new AVQuery<>("post");
        query.setCachePolicy(AVQuery.CachePolicy.NETWORK_ELSE_CACHE);
        query.orderByDescending("click_num");
        query.limit(20);

        // Only posts newer than that cutoff qualify, ranked by click_num with the highest first
        // and capped at 20 rows.
        query.whereGreaterThan("createdAt", cl.getTime());
        query.findInBackground(new FindCallback<AVObject>() {

            @Override
            public void done(List<AVObject> avObjects, AVException e) {
                if (e == null) {
                    // An empty result leaves the previous ranking on screen and only shows a
                    // toast.
                    if (avObjects.size() > 0) {
                        data.clear();
                        data.addAll(avObjects);
                        recyclerViewAdapter.notifyDataSetChanged();
                    } else {
                        Tools.getInstance().ShowToast(getActivity(), "请下拉重试！");
                    }
                } else {
                    Tools.getInstance().ShowError(getActivity(), e.getCode());
                }
                // Runs on success, on an empty result and on error alike, so the refresh layout is
                // told each time and isLoading is reset for the next pull.
                canRefreshLayout.a();

                isLoading = false;
            }
        });
    }

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        staggeredGridLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(staggeredGridLayoutManager);
        recyclerViewAdapter = new BenefitRankRecyclerViewAdapter(getActivity(), this, data);
        mRecyclerView.setAdapter(recyclerViewAdapter);

        // The call is skipped when this fragment instance still holds rows from an earlier view.
        if (data.size() < 1) {
            canRefreshLayout.c();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_jiukuai_detail, container, false);

        canRefreshLayout = (CanRefreshLayout) mView.findViewById(R.id.refresh);
        canRefreshLayout.setStyle(1, 1);
        canRefreshLayout.setOnLoadMoreListener(this);
        canRefreshLayout.setOnRefreshListener(this);

        mRecyclerView = (RecyclerView) mView.findViewById(R.id.can_content_view);

        FloatingActionButton floatingActionButton = (FloatingActionButton) mView.findViewById(R.id.fab);
        floatingActionButton.attachToRecyclerView(mRecyclerView);
        // The button starts hidden and is tied to the list's scrolling; a tap jumps back to the
        // top-ranked row.
        floatingActionButton.hide(false);
        floatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mRecyclerView.scrollToPosition(0);
            }
        });

        return mView;
    }

    @Override
    public void onLoadMore() {
        // No further page is requested, so the ranking never grows past the 20 rows of one query.
        this.canRefreshLayout.b();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with onFragmentStart in onResume under the same page name.
        AVAnalytics.onFragmentEnd("benefit_rank");
    }

    @Override
    public void onRefresh() {
        if (!isLoading) {
            isLoading = true;
            // The 50 ms delay runs the query from the view's message queue after the current
            // gesture handling returns.
            canRefreshLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    downRefreshFunc();
                }
            }, 50);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        AVAnalytics.onFragmentStart("benefit_rank");
    }
}
