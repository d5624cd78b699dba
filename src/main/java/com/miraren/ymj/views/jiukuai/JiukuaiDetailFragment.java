/*
 * Loads recent jiukuai_item records for one category into a two-column staggered grid, and keeps a
 * shared list in step with pull-to-refresh and paging. A pull-down goes through onRefresh to
 * downRefreshFunc, which replaces the list with the 30 records that have the highest discount_id
 * from the past five days. Nearing the bottom, or pulling up, goes through onLoadMore to
 * upRefreshFunc, which appends the next 30 with a lower discount_id. The category comes from
 * setItemCat through the fragment arguments. The adapter is handed the same list object, so the
 * grid updates when data is changed in place and notifyDataSetChanged is called.
 */
package com.miraren.ymj.views.jiukuai;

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

public class JiukuaiDetailFragment extends MyBaseFragment implements CanRefreshLayout.a, CanRefreshLayout.b {

    /**
     * Set to true before a query is posted and cleared in that query's callback, whether it
     * succeeds or fails; onRefresh, onLoadMore and the scroll listener all check it, so no new
     * query starts while one is pending.
     */
    private boolean isLoading = false;
    /**
     * Set to false when a page comes back empty, and back to true when a refresh replaces the list.
     */
    private boolean hasMoreData = true;
    private View mView;
    private StaggeredGridLayoutManager staggeredGridLayoutManager ;
    private RecyclerView mRecyclerView;
    private JiukuaiRecyclerViewAdapter recyclerViewAdapter;
    /**
     * The adapter keeps this same instance, so the code clears and adds to it rather than
     * assigning a new list; a new list would leave the adapter showing the old one.
     */
    private List<AVObject> data = new ArrayList<AVObject>();
    private CanRefreshLayout canRefreshLayout;
    /**
     * Stays 0 unless setArguments supplies a value.
     */
    private int mItemCat = 0;

    protected void downRefreshFunc() {
        // The cutoff is five days before now: at 14:00 on the 10th, only records created after
        // 14:00 on the 5th match.
        Date now = new Date();
        Calendar time = Calendar.getInstance();
        time.setTime(now);
        time.add(Calendar.DATE, -5);

        AVQuery<AVObject> query = new AVQuery<>("jiukuai_item");
        // mItemCat 0 to 7 filters on that cid and 8 filters on cid -1, as the search screens do.
        // -1 applies no cid filter. The same mapping appears in upRefreshFunc.
        if (mItemCat > -1 && mItemCat < 8) {
            query.whereEqualTo("cid", mItemCat);
        } else if(mItemCat == 8) {
            query.whereEqualTo("cid", -1);
        }
        query.whereGreaterThan("createdAt", time.getTime());
        query.setCachePolicy(AVQuery.CachePolicy.NETWORK_ELSE_CACHE);
        // Sorting by descending discount_id with a limit of 30 returns the highest 30.
        // upRefreshFunc sorts the same way and uses the last item as its cursor.
        query.orderByDescending("discount_id");
        query.limit(30);
        query.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
                if (e == null) {
                    if (list.size() > 0) {
                        // If the first result has the same discount_id as the current head,
                        // nothing newer has arrived. The list is then left untouched, so pages
                        // already loaded and the scroll position are kept.
                        if (data.size() > 0 && list.get(0).getNumber("discount_id").equals(data.get(0).getNumber("discount_id"))) {
                            Tools.getInstance().ShowToast(Tools.getInstance().mMainActivity, "没有新的9.9包邮商品了,您可以看看别的优惠信息");
                        } else {
                            data.clear();
                            // The list is rebuilt from the top, so paging may resume even if an
                            // earlier page came back empty.
                            hasMoreData = true;
                            data.addAll(list);
                            recyclerViewAdapter.notifyDataSetChanged();
                        }
                    } else {
                        Tools.getInstance().ShowToast(getActivity(), "没有新的9.9包邮商品了,您可以看看别的优惠信息");
                    }
                } else {
                    Tools.getInstance().ShowError(getActivity(), e.getCode());
                }
                // Runs on every outcome. Clearing isLoading here lets the next refresh or load
                // start.
                canRefreshLayout.a();
                isLoading = false;
            }
        });

    }

    /**
     * findLastVisibleItemPositions fills one slot per span, so index 1 is the second column of the
     * two-span manager. Paging triggers once that position is within 8 of the end: with 30 items,
     * at position 22 or later.
     */
    RecyclerView.OnScrollListener getOnBottomListener(final StaggeredGridLayoutManager layoutManager) {
        return new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                int[] visibleLastIndexes = layoutManager.findLastVisibleItemPositions(new int[2]);
                boolean isBottom =
                        visibleLastIndexes[1] >= recyclerViewAdapter.getItemCount() - 8;
                if (!isLoading && isBottom && hasMoreData) {
                    onLoadMore();
                }
            }
        };
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The span count of 2 must match the int[2] array and index 1 used by the scroll listener.
        staggeredGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(staggeredGridLayoutManager);
        recyclerViewAdapter = new JiukuaiRecyclerViewAdapter(getActivity(), this, data);
        mRecyclerView.setAdapter(recyclerViewAdapter);
        mRecyclerView.addOnScrollListener(getOnBottomListener(staggeredGridLayoutManager));
        // data is a field, so a fragment whose view is rebuilt keeps its items.
        // canRefreshLayout.c() is called only when the list is empty.
        if (data.size() < 1) {
            canRefreshLayout.c();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The views found here are used by onActivityCreated, which runs after this method.
        mView = inflater.inflate(R.layout.fragment_jiukuai_detail, container, false);

        canRefreshLayout = (CanRefreshLayout) mView.findViewById(R.id.refresh);
        canRefreshLayout.setStyle(1, 1);
        canRefreshLayout.setOnLoadMoreListener(this);
        canRefreshLayout.setOnRefreshListener(this);

        mRecyclerView = (RecyclerView) mView.findViewById(R.id.can_content_view);
        FloatingActionButton mFloatingActionButton = (FloatingActionButton) mView.findViewById(R.id.fab);
        mFloatingActionButton.attachToRecyclerView(mRecyclerView);
        // The button starts hidden and is tied to the list's scrolling. Tapping it jumps back to
        // the first item.
        mFloatingActionButton.hide(false);
        mFloatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mRecyclerView.scrollToPosition(0);
            }
        });


        return mView;

    }

    @Override
    public void onLoadMore() {
        // The scroll listener and the layout's pull-up both land here; one load runs at a time.
        if (isLoading) {
            canRefreshLayout.b();
            return;
        }
        // The flag is set before the 50 ms post, so a second trigger during the delay is turned
        // away by the check above.
        isLoading = true;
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
        // The analytics page name carries the category; for example, mItemCat 6 gives "jiukuai_6".
        AVAnalytics.onFragmentEnd("jiukuai_"+String.valueOf(mItemCat));
    }

    @Override
    public void onRefresh() {
        // A refresh that arrives while another query is pending is dropped, and the query already
        // running keeps the list.
        if (!isLoading) {
            isLoading = true;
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
        AVAnalytics.onFragmentStart("jiukuai_"+String.valueOf(mItemCat));
    }

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
        // A fragment that the system restores gets its category back here.
        mItemCat = args.getInt("itemCat");
    }

    /**
     * Stores the passed value minus one, in the arguments that a restored fragment gets back.
     * JiukuaiFragment passes 0 to 5 and 7 to 9, so mItemCat
     * ends up as -1 to 5 or 6 to 8.
     */
    public void setItemCat(int itemCat) {
        Bundle args = new Bundle();
        // For example, the last tab (index 8) passes 9 and stores 8, so the query filters on cid
        // -1. The first tab passes 0 and stores -1, so its query has no cid filter.
        args.putInt("itemCat", itemCat - 1);
        setArguments(args);
    }

    protected void upRefreshFunc() {
        Date now = new Date();
        Calendar time = Calendar.getInstance();
        time.setTime(now);
        time.add(Calendar.DATE, -5);

        // Uses the same base query as downRefreshFunc, plus a cursor below, but no cache policy.
        AVQuery<AVObject> query = new AVQuery<>("jiukuai_item");
        query.orderByDescending("discount_id");
        query.limit(30);
        query.whereGreaterThan("createdAt", time.getTime());
        if (mItemCat > -1 && mItemCat < 8) {
            query.whereEqualTo("cid", mItemCat);
        } else if(mItemCat == 8) {
            query.whereEqualTo("cid", -1);
        }
        // The cursor is the last loaded item, which has the smallest discount_id. If it is 1200,
        // the page holds items below 1200. With an empty list, this fetches the first page. The
        // five-day window still limits how far back paging reaches.
        if (data.size() > 0) {
            query.whereLessThan("discount_id", data.get(data.size() - 1).getNumber("discount_id"));
        }
        query.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
                if (e == null) {
                    if (list.size() > 0) {
                        data.addAll(list);
                        recyclerViewAdapter.notifyDataSetChanged();
                    } else {
                        // An empty page stops scroll-triggered paging until a refresh rebuilds the
                        // list. A pull-up still calls onLoadMore.
                        hasMoreData = false;
                        Tools.getInstance().ShowToast(getActivity(), "没有更多的9.9包邮商品了");
                    }
                } else {
                    Tools.getInstance().ShowError(getActivity(), e.getCode());
                }
                // Runs on every outcome, so isLoading is always released.
                canRefreshLayout.b();
                isLoading = false;
            }
        });

    }

}
