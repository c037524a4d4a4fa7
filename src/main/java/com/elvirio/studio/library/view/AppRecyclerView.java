/*
 * XRecyclerView subclass that exposes the inherited header list, lets a caller trigger a load-more
 * without scrolling, and holds a page number for the caller's paging.
 */
package com.elvirio.studio.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.jcodecraeer.xrecyclerview.LoadingMoreFooter;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;

public class AppRecyclerView extends XRecyclerView {

    /**
     * Page bookkeeping for callers; this class neither reads nor advances it.
     */
    private int currentPage;


    public AppRecyclerView(Context context) {
        super(context);
    }

    public AppRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AppRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public int getHeadersCount() {
        return mHeaderViews.size();
    }

    /**
     * 获取头部Views
     */
    public ArrayList<View> getHeaderViews() {
        // Returns the inherited mHeaderViews list itself, not a copy.
        return mHeaderViews;
    }

    public void loadInitMore() {
        // Forces load-more on, then marks data as loading, shows the footer (in its loading state
        // when it is a LoadingMoreFooter) and calls onLoadMore. Without a listener it only enables
        // load-more.
        this.loadingMoreEnabled = true;
        if (!loadingMoreEnabled)
            return;
        if (mLoadingListener != null) {
            isLoadingData = true;
            mFootView.setVisibility(View.VISIBLE);
            if (mFootView instanceof LoadingMoreFooter) {
                ((LoadingMoreFooter) mFootView).setState(LoadingMoreFooter.STATE_LOADING);
            }
            mLoadingListener.onLoadMore();
        }
    }


    public int getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }
}
