/*
 * A refresh list whose RecyclerView is laid out as a grid, with gridSpanCount columns and spacing
 * added between items.
 */
package com.elvirio.studio.pay.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

import com.elvirio.studio.library.application.App;
import com.elvirio.studio.library.view.GeneralRefreshView;
import com.elvirio.studio.pay.utils.AppGridLayoutManager;
import com.elvirio.studio.pay.utils.SpaceItemDecoration;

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
        // Returns AppGridLayoutManager instead of the parent's manager, with gridSpanCount
        // columns, built on App.mContext.
        return new AppGridLayoutManager(App.mContext, gridSpanCount);
    }

    @Override
    public void initAppRecyclerView() {
        super.initAppRecyclerView();
        // The decoration is added after the parent's setup has made appRecyclerView, and it uses
        // the same span count as the layout manager, so its spacing lines up with the columns.
        appRecyclerView.addItemDecoration(new SpaceItemDecoration(gridSpanCount, verticalSpacing, horizontalSpacing));
    }
}
