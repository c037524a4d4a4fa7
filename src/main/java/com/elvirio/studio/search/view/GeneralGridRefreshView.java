/*
 * Turns the base refresh view into a two-column grid. It supplies an AppGridLayoutManager as the
 * layout manager and, after the base setup, attaches a SpaceItemDecoration that spaces the two
 * columns.
 */
package com.elvirio.studio.search.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

import com.elvirio.studio.library.application.App;
import com.elvirio.studio.library.view.GeneralRefreshView;
import com.elvirio.studio.search.utils.AppGridLayoutManager;
import com.elvirio.studio.search.utils.SpaceItemDecoration;

public class GeneralGridRefreshView extends GeneralRefreshView {

    public GeneralGridRefreshView(Context context) {
        super(context);
    }

    public GeneralGridRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GeneralGridRefreshView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public GeneralGridRefreshView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected RecyclerView.LayoutManager getLayoutManager() {
        // The application context is used, not this view's context. The span count of 2 must match
        // the two-column layout that SpaceItemDecoration assumes.
        return new AppGridLayoutManager(App.mContext, 2);
    }

    @Override
    public void initAppRecyclerView() {
        // The base setup runs first and the decoration is added after it. Calling this again adds
        // another decoration, and RecyclerView adds together the offsets of all decorations.
        super.initAppRecyclerView();
        appRecyclerView.addItemDecoration(new SpaceItemDecoration());
    }

}
