// Stands in for CanRefresh's CanRefreshLayout (pull to refresh, load more).
package com.canyinghao.canrefresh;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

public class CanRefreshLayout extends SwipeRefreshLayout {
    public interface a { void onRefresh(); }

    public interface b { void onLoadMore(); }

    private a refreshListener;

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

    /** The screens start load-more from their own scroll listeners, so nothing here calls it. */
    public void setOnLoadMoreListener(b listener) {
    }

    /** SwipeRefreshLayout has one look: the header and footer styles change nothing. */
    public void setStyle(int headerStyle, int footerStyle) {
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
