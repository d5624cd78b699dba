/*
 * Shows a single-column feed of "post" objects created in the last three days, fetched 30 at a
 * time in descending post_id order. Pull-down refresh runs downRefreshFunc, which replaces the
 * list only when the newest post_id has changed. Load-more, from the layout or from scrolling near
 * the end, runs upRefreshFunc, which appends posts with a smaller post_id than the last one shown.
 * isLoading is shared by both paths, so only one query is pending at a time. onCreateView must run
 * before onActivityCreated, which uses the views it finds.
 */
package com.miraren.ymj.views.benefit;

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

public class BenefitFragment extends MyBaseFragment implements CanRefreshLayout.a, CanRefreshLayout.b {

    private View mView;
    private CanRefreshLayout canRefreshLayout;
    private RecyclerView mRecyclerView;
    private BenefitRecyclerViewAdapter recyclerViewAdapter;
    private StaggeredGridLayoutManager staggeredGridLayoutManager;
    /**
     * The list handed to the adapter; query callbacks change it and then call
     * notifyDataSetChanged.
     */
    private List<AVObject> data = new ArrayList<>();
    /**
     * Set true before a delayed query is posted and cleared at the end of each query callback,
     * whatever the result.
     */
    private boolean isLoading = false;
    /**
     * Gates only the scroll trigger, not onLoadMore itself.
     */
    private boolean hasMore = true;

    protected void downRefreshFunc() {
        Date now = new Date();
        Calendar  calendar    = Calendar.getInstance();
        calendar.setTime(now);
        // Both queries restrict results to posts created after this point, three days ago.
        calendar.add(Calendar.DATE, -3);
        AVQuery<AVObject> query = new AVQuery<AVObject>("post");
        // Only the refresh query falls back to the cache when the network fails; the load-more
        // query sets no cache policy.
        query.setCachePolicy(AVQuery.CachePolicy.NETWORK_ELSE_CACHE);
        query.orderByDescending("post_id");
        query.limit(30);
        query.whereGreaterThan("createdAt", calendar.getTime());
        query.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
                if (e == null) {
                    if (list.size() > 0) {
                        if (data.size() > 0) {
                            // Equal newest ids mean nothing new, so the current list and its
                            // scroll position stay as they are.
                            if (list.get(0).getNumber("post_id").equals(data.get(0).getNumber("post_id"))) {
                                Tools.getInstance().ShowToast(Tools.getInstance().mMainActivity, "还没有新的优惠信息，您可以去看看淘券频道");
                            } else {
                                // A changed newest post replaces the whole list and re-enables
                                // scroll loading.
                                data.clear();
                                hasMore = true;
                                data.addAll(list);
                                recyclerViewAdapter.notifyDataSetChanged();
                            }
                        } else {
                            data.clear();
                            hasMore = true;
                            data.addAll(list);
                            recyclerViewAdapter.notifyDataSetChanged();
                        }
                    } else {
                        Tools.getInstance().ShowToast(Tools.getInstance().mMainActivity, "还没有新的优惠信息，您可以去看看淘券频道");
                    }
                } else {
                    Tools.getInstance().ShowError(Tools.getInstance().mMainActivity, e.getCode());
                }
                // Runs on success, on an empty result and on an error, so the flag is always
                // cleared.
                canRefreshLayout.a();
                isLoading = false;
            }
        });
    }

    RecyclerView.OnScrollListener getOnBottomListener(final StaggeredGridLayoutManager layoutManager) {
        return new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // 滚动到距末尾 8 项以内时加载更多
                boolean isBottom = layoutManager.findLastVisibleItemPositions(new int[1])[0] >=
                        recyclerViewAdapter.getItemCount() - 8;
                // hasMore turns false on an empty page and true again when a refresh replaces the list.
                if (!isLoading && isBottom &&hasMore ) {
                    onLoadMore();
                }
            }
        };
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // set up items
        staggeredGridLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        // The views exist here because onCreateView has already run.
        mRecyclerView.setLayoutManager(staggeredGridLayoutManager);
        recyclerViewAdapter = new BenefitRecyclerViewAdapter(getActivity(), data);
        mRecyclerView.setAdapter(recyclerViewAdapter);
        mRecyclerView.addOnScrollListener(getOnBottomListener(staggeredGridLayoutManager));
        // The c() call on the layout is made only when no posts are held yet.
        if (data.size() < 1) {
            canRefreshLayout.c();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_benefit, container, false);
        canRefreshLayout = (CanRefreshLayout) mView.findViewById(R.id.refresh);
        canRefreshLayout.setStyle(1, 1);
        canRefreshLayout.setOnLoadMoreListener(this);
        canRefreshLayout.setOnRefreshListener(this);
        mRecyclerView = (RecyclerView) mView.findViewById(R.id.can_content_view);
        FloatingActionButton button = (FloatingActionButton) mView.findViewById(R.id.fab);
        button.attachToRecyclerView(mRecyclerView);
        // hide(false) hides the button without animation; attaching it to the list lets scrolling
        // show it again.
        button.hide(false);
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Jumps straight to the first post.
                mRecyclerView.scrollToPosition(0);

            }
        });
        return mView;
    }

    @Override
    public void onLoadMore() {
        // The scroll listener and the layout's pull-up both land here. The flag is set before the
        // delayed load starts, so no second load starts during the 50 ms delay and the query.
        if (isLoading) {
            canRefreshLayout.b();
            return;
        }
        isLoading = true;
        // The query runs on a 50 ms post to the layout's handler rather than directly inside the
        // listener call.
        canRefreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                upRefreshFunc();
            }
        }, 50);

    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the onFragmentStart call in onResume under the same page name.
        AVAnalytics.onFragmentEnd("benefitfragment");

    }

    @Override
    public void onRefresh() {
        // A pull while a load-more is pending is ignored, and its indicator stopped.
        if(!isLoading){
            isLoading=true;
            canRefreshLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    downRefreshFunc();
                }
            }, 50);
        } else {
            canRefreshLayout.a();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        AVAnalytics.onFragmentStart("benefitfragment");
    }

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
    }

    protected void upRefreshFunc() {
        Date now = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(now);
        calendar.add(Calendar.DATE, -3);
        AVQuery<AVObject> query = new AVQuery<AVObject>("post");
        query.orderByDescending("post_id");
        query.whereGreaterThan("createdAt", calendar.getTime());
        query.limit(30);
        // This is cursor paging by post_id. With an empty list the first page is fetched with no
        // cursor.
        if (data.size() > 0) {
            query.whereLessThan("post_id", data.get(data.size() - 1).getNumber("post_id"));
        }
        query.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
                if (e == null) {
                    if (list.size() > 0) {
                        data.addAll(list);
                        recyclerViewAdapter.notifyDataSetChanged();
                    } else {
                        // An empty page disables the scroll trigger until a refresh that replaces
                        // the list sets hasMore back to true.
                        hasMore=false;
                        Tools.getInstance().ShowToast(getActivity(), "没有更多了");
                    }
                } else {
                    Tools.getInstance().ShowError(getActivity(), e.getCode());
                }
                // Runs on every outcome before the flag is cleared, like the refresh callback.
                canRefreshLayout.b();
                isLoading=false;
            }
        });
    }
}
