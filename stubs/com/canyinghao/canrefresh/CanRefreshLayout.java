// Stands in for CanRefresh's CanRefreshLayout (pull to refresh, load more).
package com.canyinghao.canrefresh;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

public class CanRefreshLayout extends SwipeRefreshLayout {
    public interface a { void onRefresh(); }

    public interface b { void onLoadMore(); }

    private a refreshListener;
    private b loadMoreListener;
    private int headerStyle;
    private int footerStyle;

    public CanRefreshLayout(Context context) {
        this(context, null);
    }

    public CanRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (refreshListener != null) {
                    refreshListener.onRefresh();
                }
            }
        });
    }

    public void setOnRefreshListener(a listener) {
        refreshListener = listener;
    }

    public void setOnLoadMoreListener(b listener) {
        loadMoreListener = listener;
    }

    public void setStyle(int headerStyle, int footerStyle) {
        this.headerStyle = headerStyle;
        this.footerStyle = footerStyle;
    }

    /** Ends a refresh. */
    public void a() {
        setRefreshing(false);
    }

    /** Ends a load-more: there is no footer to hide. */
    public void b() {
    }

    /** Starts a refresh as if pulled. */
    public void c() {
        setRefreshing(true);
        if (refreshListener != null) {
            refreshListener.onRefresh();
        }
    }
}
