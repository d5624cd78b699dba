/*
 * Lists posts from the "post" store that match a category, a shop or a title word, limited to
 * those created in the last five days. The search mode and word come from the launching intent,
 * which also sets the header text. A refresh replaces the list with the newest 30 matches. A
 * load-more appends the next 30 older ones, found by post_id. The isLoading and hasMore flags are
 * shared by the refresh path, the load-more path and the scroll listener, so only one page request
 * runs at a time and paging stops once a page comes back empty.
 */
package com.miraren.ymj.views.search;

import android.annotation.TargetApi;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.FindCallback;
import com.canyinghao.canrefresh.CanRefreshLayout;
import com.miraren.ymj.R;
import com.miraren.ymj.utils.Tools;
import com.miraren.ymj.widget.MyBaseActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * The activity is registered as both the layout's refresh and load-more listener in initUi; data
 * is the single list the adapter renders, created in the constructor and changed only inside the
 * query callbacks.
 */
public class PostSearchResultActivity extends MyBaseActivity implements CanRefreshLayout.a, CanRefreshLayout.b{
    private CanRefreshLayout canRefreshLayout;
    private List<AVObject> data;
    private RecyclerView mRecyclerView;
    private StaggeredGridLayoutManager staggeredGridLayoutManager;
    private  PostSearchRecyclerViewAdapter recyclerViewAdapter;
    private TextView mResult;
    private ImageButton backBtn;
    /**
     * Guards the scroll listener and the layout's pull-up so only one page request is in flight at a time.
     */
    private boolean isLoading = false;
    /**
     * Set to false once a load-more returns no rows, which stops further scroll-triggered loads
     * until a refresh replaces the list.
     */
    private boolean hasMore = true;


    /**
     * searchType picks the filter: 0 is a category index, 1 a shop index, 2 free text; for 0 and 1
     * searchWord holds the index as a decimal string.
     */
    private int searchType;
    private String searchWord;

    public PostSearchResultActivity(){
        data = new ArrayList<>();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_post_search_result;
    }

    @Override
    protected void initData() {
        searchType = getIntent().getIntExtra("type", 0);
        searchWord = getIntent().getStringExtra("word");
    }

    @Override
    protected void initView() {
        initUi();
    }

    private void initUi() {
        mResult = (TextView)findViewById(R.id.result_txt);
        if (searchType == 0){
            // For types 0 and 1 the word must parse as an integer or parseInt throws; any index of
            // 8 or more gets the catch-all header, e.g. "3" shows itemCat[3] and "9" shows the 其他
            // header.
            int i = Integer.parseInt(searchWord);
            if (i<8) {
                mResult.setText("\"" + Tools.getInstance().itemCat[i] + "\"分类优惠");
            }else {
                mResult.setText("\"其他\"分类优惠");
            }
        }else if (searchType == 1){
            int i = Integer.parseInt(searchWord);
            // There is no range check, so the index must fall within shopName.
            mResult.setText("\""+Tools.getInstance().shopName[i]+"\"商城优惠");
        }else if(searchType == 2){
            mResult.setText("\""+searchWord+"\"搜索结果");
        }

        backBtn = (ImageButton)findViewById(R.id.back_btn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        canRefreshLayout = (CanRefreshLayout) findViewById(R.id.refresh);
        canRefreshLayout.setStyle(1, 1);
        canRefreshLayout.setOnLoadMoreListener(this);
        canRefreshLayout.setOnRefreshListener(this);

        mRecyclerView = (RecyclerView) findViewById(R.id.can_content_view);

        // With a span count of 1 the staggered grid acts as a plain list, which is why the scroll
        // listener asks for a single last-visible position.
        staggeredGridLayoutManager = new StaggeredGridLayoutManager(
                1, StaggeredGridLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(staggeredGridLayoutManager);

        // The adapter is given this same list instance, so the clear/addAll calls in the callbacks
        // only reach the screen through the notifyDataSetChanged that follows them.
        recyclerViewAdapter = new PostSearchRecyclerViewAdapter(this, data);

        mRecyclerView.setAdapter(recyclerViewAdapter);

        mRecyclerView.addOnScrollListener(getOnBottomListener(staggeredGridLayoutManager));

        if (data.size() < 1) {
            canRefreshLayout.c();
        }
    }

    @Override
    public void onRefresh() {
        // isLoading is raised before the delayed query, so the scroll listener and onLoadMore
        // start no page in the meantime.
        isLoading = true;
        canRefreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                downRefreshFunc();
            }
        }, 50);
    }

    protected void downRefreshFunc(){
        // Both queries use the same filter: posts created within the last five days, highest
        // post_id first, 30 per page.
        Date today = new Date();
        Calendar cal = Calendar.getInstance();
        cal.setTime(today);
        cal.add(Calendar.DATE,-5);

        AVQuery<AVObject> query = new AVQuery<>("post");
        // Only the refresh query falls back to cached results when the network fails; the
        // load-more query keeps the default policy.
        query.setCachePolicy(AVQuery.CachePolicy.NETWORK_ELSE_CACHE);

        query.orderByDescending("post_id");
        query.limit(30);
        query.whereGreaterThan("createdAt", cal.getTime());

        if (searchType == 0){
            int i = Integer.parseInt(searchWord);
            // Indexes 8 and above query cid -1, matching the catch-all header shown in initUi.
            if (i<8){
                query.whereEqualTo("cid", i);
            }else{
                query.whereEqualTo("cid", -1);
            }

        }else if (searchType == 1){
            query.whereEqualTo("shop_type", Integer.parseInt(searchWord));
        }else if (searchType == 2){
            query.whereContains("title", searchWord);
        }

        query.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
                if (e == null){
                    // A successful but empty result leaves the current list and hasMore as they
                    // were; a non-empty one replaces the list and turns paging back on.
                    if (list.size() > 0){
                        data.clear();
                        hasMore = true;
                        data.addAll(list);
                        recyclerViewAdapter.notifyDataSetChanged();
                    }
                }else {
                    Tools.getInstance().ShowError(PostSearchResultActivity.this, e.getCode());
                }
                // Reached whether or not the query failed, so isLoading is cleared once the
                // callback arrives.
                canRefreshLayout.a();
                isLoading = false;
            }
        });
    }

    @Override
    public void onLoadMore() {
        // The scroll listener and the layout's pull-up both land here; one load runs at a time.
        if (isLoading) {
            canRefreshLayout.b();
            return;
        }
        isLoading = true;
        canRefreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                upRefreshFunc();
            }
        }, 50);
    }

    protected void upRefreshFunc(){
        Date today = new Date();
        Calendar cal = Calendar.getInstance();
        cal.setTime(today);
        cal.add(Calendar.DATE,-5);

        AVQuery<AVObject> query = new AVQuery<>("post");

        query.orderByDescending("post_id");
        query.whereGreaterThan("createdAt", cal.getTime());
        query.limit(30);
        // Keyset paging asks only for posts older than the last one shown; e.g. if the list ends
        // at post_id 120, the next page is the 30 highest post_ids below 120. With an empty list
        // no cursor is added and the first page comes back.
        if (data.size() > 0){
            query.whereLessThan("post_id", data.get(data.size()-1).getNumber("post_id"));
        }

        if (searchType == 0){
            int i = Integer.parseInt(searchWord);
            if (i<8){
                query.whereEqualTo("cid", i);
            }else{
                query.whereEqualTo("cid", -1);
            }
        }else if (searchType == 1){
            query.whereEqualTo("shop_type", Integer.parseInt(searchWord));
        }else if (searchType == 2){
            query.whereContains("title", searchWord);
        }

        query.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
                if (e == null){
                    if (list.size() > 0) {
                        data.addAll(list);
                        recyclerViewAdapter.notifyDataSetChanged();
                    }else{
                        // An empty page stops scroll-triggered loads until a refresh returns rows
                        // and sets hasMore again.
                        hasMore = false;
                        Tools.getInstance().ShowToast(PostSearchResultActivity.this, "没有更多的优惠信息了,换个搜索词看看");
                    }

                }else{
                    Tools.getInstance().ShowError(PostSearchResultActivity.this, e.getCode());
                }
                canRefreshLayout.b();
                isLoading = false;
            }
        });
    }

    /**
     * 判断是否滑到底部
     */
    RecyclerView.OnScrollListener getOnBottomListener(
            final StaggeredGridLayoutManager layoutManager) {
        // Starts a load-more once the last visible item is within 8 of the end.
        return new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Example: with 30 items, a last visible position of 22 or more (30 − 8) counts as
                // the bottom. With fewer than 8 items the threshold is negative, so any scroll
                // qualifies and only isLoading and hasMore limit the call.
                int[] positions = layoutManager.findLastVisibleItemPositions(new int[1]);
                int lastPos = positions[0];
                boolean isBottom =
                        lastPos >= recyclerViewAdapter.getItemCount() - 8;
                if (!isLoading && isBottom && hasMore) {
                    onLoadMore();
                }
            }
        };
    }

    @Override
    protected String getPageTag() {
        return "优惠搜索结果";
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
}
