/*
 * GeneralRefreshView variant that arranges its list as a grid and adds spacing between items.
 */
package com.elvirio.studio.library.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elvirio.studio.library.application.App;
import com.elvirio.studio.library.utils.SpaceItemDecoration;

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
        // The column count comes from the inherited gridSpanCount field; the manager is built with
        // the application context rather than the view's context.
        return new GridLayoutManager(App.mContext, gridSpanCount);
    }

    @Override
    public void initAppRecyclerView() {
        // Runs the inherited setup first, then adds one SpaceItemDecoration to appRecyclerView;
        // each call adds another decoration, so calling this twice would add the spacing twice.
        super.initAppRecyclerView();
        appRecyclerView.addItemDecoration(new SpaceItemDecoration());
    }
}
