/*
 * Shows jiukuai_item records created in the last five days in a two-column staggered grid,
 * filtered by a category index or a title substring from the launching intent. A refresh loads the
 * 30 highest discount_id values and replaces the list. Each load-more asks for 30 more below the
 * smallest id held, so pages chain on that key. isLoading and hasMore decide whether scrolling
 * near the end requests another page.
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
import com.miraren.ymj.views.jiukuai.JiukuaiRecyclerViewAdapter;
import com.miraren.ymj.widget.MyBaseActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class JiukuaiSearchResultActivity extends MyBaseActivity implements CanRefreshLayout.a, CanRefreshLayout.b{
    @Override
    protected int getLayoutId() {
        return R.layout.activity_jiukuai_search_result;
    }

    @Override
    protected String getPageTag() {
        return "九块邮搜索结果";
    }

    private CanRefreshLayout canRefreshLayout;
    private RecyclerView mRecyclerView;

    /**
     * Raised when a refresh or load-more is posted and lowered in that query's callback; while it
     * is raised, the scroll listener does nothing.
     */
    private boolean isLoading = false;
    /**
     * Turns false after a load-more returns no rows and true again after a refresh returns some,
     * so an exhausted list can be revived by pulling down.
     */
    private boolean hasMore = true;

    private JiukuaiRecyclerViewAdapter recyclerViewAdapter;
    private StaggeredGridLayoutManager staggeredGridLayoutManager;
    /**
     * Passed to the adapter at creation and edited in place by both query callbacks before they
     * notify the adapter.
     */
    private List<AVObject> data = new ArrayList<AVObject>();

    private TextView mResult;
    private ImageButton backBtn;

    /**
     * A value of 0 reads searchWord as a category number and 2 as a title fragment; other values
     * apply no filter and set no heading.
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
            // A non-numeric word makes parseInt throw. Numbers under 8 take their label from
            // itemCat, and anything higher gets the other-category heading, the same split the
            // queries make with cid -1.
            int catIndex=Integer.parseInt(searchWord);
            if(catIndex<8) {
                mResult.setText("\"" + Tools.getInstance().itemCat[catIndex] + "\"分类 9.9包邮");
            }
            else{
                mResult.setText("\"其他\"分类 9.9包邮");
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
        // Two spans, which is why the scroll listener allocates a two-element array for the last
        // visible positions.
        staggeredGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(staggeredGridLayoutManager);
        recyclerViewAdapter = new JiukuaiRecyclerViewAdapter(this,null,data);
        mRecyclerView.setAdapter(recyclerViewAdapter);
        mRecyclerView.addOnScrollListener(getOnBottomListener(staggeredGridLayoutManager));

        if(data.size() < 1) {
            canRefreshLayout.c();
        }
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

    @Override
    public void onRefresh() {
        // Raising the flag before posting keeps scroll events during the 50 ms delay and the query
        // from starting a load-more.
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
        // Moves the calendar back five days from now; only rows created after that instant are
        // returned.
        calendar.add(Calendar.DATE,DAY);

        AVQuery<AVObject> query=new AVQuery<AVObject>("jiukuai_item");
        // The server is tried first, and cached results are used only if the network request
        // fails; load-more pages are fetched without a cache policy.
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
                    if(avObjects.size()>0){
                        // Only a non-empty result replaces the list; hasMore is re-armed so
                        // scrolling can fetch pages again.
                        data.clear();
                        hasMore = true;
                        data.addAll(avObjects);
                        recyclerViewAdapter.notifyDataSetChanged();
                    }
                }else{
                    Tools.getInstance().ShowError(JiukuaiSearchResultActivity.this,e.getCode());
                }
                // Runs on both the success and the error branch, so isLoading is always lowered
                // when the query answers.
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

        AVQuery<AVObject> query=new AVQuery<AVObject>("jiukuai_item");
        query.orderByDescending("discount_id");
        query.whereGreaterThan("createdAt",calendar.getTime());
        query.limit(30);
        // Each page continues below the last row held; if that row has discount_id 800, the next
        // page holds up to 30 ids smaller than 800 in descending order. An empty list sends no
        // bound.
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
        query.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> avObjects, AVException e) {
                if(e==null){
                    if(avObjects.size()>0){
                        // Appending keeps the descending order, so the new last element bounds the
                        // following page.
                        data.addAll(avObjects);
                        recyclerViewAdapter.notifyDataSetChanged();

                    }else{
                        // Stops further scroll-triggered loads until a refresh replaces the list.
                        hasMore=false;
                        Tools.getInstance().ShowToast(JiukuaiSearchResultActivity.this, "没有更多的9.9包邮宝贝了,换个搜索词看看");
                    }
                }else{
                    Tools.getInstance().ShowError(JiukuaiSearchResultActivity.this,e.getCode());
                }
                // Reached whatever the outcome, so the scroll listener can trigger again
                // afterwards.
                canRefreshLayout.b();
                isLoading = false;
            }
        });
    }

    RecyclerView.OnScrollListener getOnBottomListener(final StaggeredGridLayoutManager layoutManager) {
        return new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                int[] lastPositions = layoutManager.findLastVisibleItemPositions(new int[2]);
                // The array holds one last-visible position per column, and only the second
                // column's is tested. With 40 items, a load starts once that position reaches 32,
                // that is, 40 minus 8.
                int lastPos = lastPositions[1];
                boolean isBottom = lastPos >= (recyclerViewAdapter.getItemCount() - 8);

                if (!isLoading  && isBottom && hasMore ) {
                    // onLoadMore sets isLoading, so repeated scroll events cannot queue a second load.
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
            // OR turns on only the translucent-status bit and AND with its complement turns off
            // only that bit; the params take effect when written back with setAttributes.
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }
}
