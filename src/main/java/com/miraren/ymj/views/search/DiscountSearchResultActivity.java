/*
 * Shows discount_item records created in the last five days, filtered by a category index or a
 * title substring taken from the launching intent. A refresh fetches the 30 highest discount_id
 * values and replaces the list. Each load-more fetches 30 more whose discount_id is below the last
 * one held, so pages chain on that key rather than on an offset. The data list feeds the adapter,
 * and isLoading and hasMore decide whether scrolling near the end starts another page.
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
import com.miraren.ymj.views.quan.QuanRecyclerViewAdapter;
import com.miraren.ymj.widget.MyBaseActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DiscountSearchResultActivity extends MyBaseActivity implements CanRefreshLayout.a, CanRefreshLayout.b{

    @Override
    protected int getLayoutId() {
        return R.layout.activity_discount_search_result;
    }

    @Override
    protected String getPageTag() {
        return "淘券搜索结果";
    }

    private CanRefreshLayout canRefreshLayout;
    private RecyclerView mRecyclerView;

    /**
     * Set before a query is posted and cleared in that query's callback; the scroll listener
     * checks it so it does not start a load while one is pending.
     */
    private boolean isLoading = false;
    /**
     * Cleared when a load-more page comes back empty and set again when a refresh returns rows,
     * which turns scroll loading back on.
     */
    private boolean hasMore = true;

    private QuanRecyclerViewAdapter recyclerViewAdapter;
    private StaggeredGridLayoutManager staggeredGridLayoutManager;
    /**
     * The same list is handed to the adapter; query callbacks change it in place and then call
     * notifyDataSetChanged.
     */
    private List<AVObject> data = new ArrayList<AVObject>();

    private TextView mResult;
    private ImageButton backBtn;

    /**
     * 0 treats searchWord as a category index and 2 as a title substring; any other value adds no
     * filter and leaves the heading text unset.
     */
    private int searchType;
    private String searchWord;

    @Override
    protected void initData() {
        searchType=getIntent().getIntExtra("type",0);
        searchWord=getIntent().getStringExtra("word");
    }

    @Override
    protected void initView() {
        initUi();
    }

    private void initUi(){
        mResult=(TextView)findViewById(R.id.result_txt);
        if(searchType==0){
            // searchWord must be a decimal integer here, or parseInt throws NumberFormatException.
            // Indexes below 8 name the category from itemCat, and 8 or more show the
            // other-category heading, which matches the cid -1 filter in the queries.
            int catIndex=Integer.parseInt(searchWord);
            if(catIndex<8) {
                mResult.setText("\"" + Tools.getInstance().itemCat[catIndex] + "\"分类淘券");
            }
            else{
                mResult.setText("\"其他\"分类淘券");
            }
        }
        else if(searchType==2){
            mResult.setText("\"" + searchWord + "\"搜索结果");
        }

        backBtn=(ImageButton)findViewById(R.id.back_btn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        canRefreshLayout=(CanRefreshLayout)findViewById(R.id.refresh);
        canRefreshLayout.setStyle(1,1);

        canRefreshLayout.setOnLoadMoreListener(this);
        canRefreshLayout.setOnRefreshListener(this);

        mRecyclerView = (RecyclerView) findViewById(R.id.can_content_view);
        staggeredGridLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(staggeredGridLayoutManager);
        recyclerViewAdapter = new QuanRecyclerViewAdapter(this,data);
        mRecyclerView.setAdapter(recyclerViewAdapter);
        mRecyclerView.addOnScrollListener(getOnBottomListener(staggeredGridLayoutManager));

        if(data.size() < 1) {
            canRefreshLayout.c();
        }
    }

    @Override
    public void onLoadMore() {
        // Runs the next-page query 50 ms later through the view's queue. The scroll listener and
        // the layout's pull-up both land here; one load runs at a time.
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

    @Override
    public void onRefresh() {
        // Setting the flag here keeps the scroll listener from starting a load-more until
        // downRefreshFunc's callback clears it.
        isLoading = true;
        canRefreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                downRefreshFunc();

            }
        }, 50);

    }

    protected void downRefreshFunc(){

        Date nowTime=new Date();
        Calendar calendar= Calendar.getInstance();
        calendar.setTime(nowTime);
        Integer DAY=-5;
        // The cutoff is now minus five calendar days, so a call at noon keeps only rows created
        // after noon five days earlier.
        calendar.add(Calendar.DATE,DAY);

        AVQuery<AVObject> query=new AVQuery<AVObject>("discount_item");
        // NETWORK_ELSE_CACHE asks the server first and falls back to cached results when the
        // network request fails; the load-more query sets no policy.
        query.setCachePolicy(AVQuery.CachePolicy.NETWORK_ELSE_CACHE);
        query.orderByDescending("discount_id");
        query.whereGreaterThan("createdAt",calendar.getTime());
        query.limit(30);
        if(searchType==0){
            int catIndex=Integer.parseInt(searchWord);
            if(catIndex<8) {
                query.whereEqualTo("cid",catIndex);
            }
            else{
                query.whereEqualTo("cid",-1);
            }
        }
        else if(searchType==2){
            query.whereContains("title",searchWord);
        }
        query.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> avObjects, AVException e) {
                if(e==null){
                    // An empty successful result keeps the current list and hasMore as they were.
                    if(avObjects.size()>0){
                        // Clearing before addAll replaces the list instead of appending. Resetting
                        // hasMore lets scrolling load again after an earlier empty page.
                        data.clear();
                        hasMore = true;
                        data.addAll(avObjects);
                        recyclerViewAdapter.notifyDataSetChanged();
                    }
                }else{
                    Tools.getInstance().ShowError(DiscountSearchResultActivity.this,e.getCode());
                }
                // Reached on success and on error alike, so isLoading is released once the query
                // answers.
                canRefreshLayout.a();
               isLoading = false;
            }
        });
    }

    protected void upRefreshFunc(){

        Date nowTime=new Date();
        Calendar calendar= Calendar.getInstance();
        calendar.setTime(nowTime);
        Integer DAY=-5;
        calendar.add(Calendar.DATE,DAY);

        AVQuery<AVObject> query=new AVQuery<AVObject>("discount_item");
        query.orderByDescending("discount_id");
        query.limit(30);
        // Keyset paging asks only for ids below the last row held. If the list ends at discount_id
        // 1200, this page returns up to 30 rows under 1200. An empty list adds no bound, so the
        // newest 30 come back.
        if(data.size() > 0) {
            query.whereLessThan("discount_id", data.get(data.size() - 1).getNumber("discount_id"));
        }
        if(searchType==0){
            int catIndex=Integer.parseInt(searchWord);
            if(catIndex<8) {
                query.whereEqualTo("cid",catIndex);
            }
            else{
                query.whereEqualTo("cid",-1);
            }
        }
        else if(searchType==2){
            query.whereContains("title",searchWord);
        }
        // Uses the same five-day cutoff as refresh, so paging ends with an empty page once every
        // remaining older row is filtered out.
        query.whereGreaterThan("createdAt",calendar.getTime());
        query.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> avObjects, AVException e) {
                if(e==null){
                    if(avObjects.size()>0){
                        // Rows arrive in descending order, so after appending, the last element
                        // still holds the smallest id and bounds the next page.
                        data.addAll(avObjects);
                        recyclerViewAdapter.notifyDataSetChanged();

                    }
                    else {
                        // Stops further scroll-triggered loads until a refresh replaces the list.
                        hasMore = false;
                        Tools.getInstance().ShowToast(DiscountSearchResultActivity.this, "没有更多的淘券了,换个搜索词看看");
                    }
                }else{
                    Tools.getInstance().ShowError(DiscountSearchResultActivity.this,e.getCode());
                }
                canRefreshLayout.b();
                isLoading = false;
            }
        });
    }

    RecyclerView.OnScrollListener getOnBottomListener(final StaggeredGridLayoutManager layoutManager) {
        return new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                int[] lastPositions = layoutManager.findLastVisibleItemPositions(new int[1]);
                int lastPos = lastPositions[0];
                // Bottom means the last visible position is within 8 of the end; with 30 items,
                // position 22 or later counts. With fewer than 8 items, any scroll counts.
                boolean isBottom = lastPos >= (recyclerViewAdapter.getItemCount() - 8);

                if (!isLoading  && isBottom && hasMore ) {
                    // onLoadMore sets isLoading, so scroll events during the 50 ms delay and the
                    // query do not start duplicate loads.
                    onLoadMore();
                }
            }

        };
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            // OR sets only the translucent-status bit, and AND with its complement clears only
            // that bit, so other window flags stay as they were; setAttributes then applies the
            // edited params.
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

}
