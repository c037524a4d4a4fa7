/*
 * A GridLayoutManager whose vertical scrolling can be switched off and on at runtime, while
 * horizontal scrolling keeps the default behaviour.
 */
package com.elvirio.studio.pay.utils;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.GridLayoutManager;

public class AppGridLayoutManager extends GridLayoutManager {
    /**
     * Starts true, so the manager acts as a plain GridLayoutManager until setScrollEnabled(false)
     * is called.
     */
    private boolean isScrollEnabled = true;

    public AppGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    public AppGridLayoutManager(Context context, int spanCount,
                                int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }

    public AppGridLayoutManager(Context context,
                                AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setScrollEnabled(boolean flag) {
        this.isScrollEnabled = flag;
    }

    /**
     * Both conditions must hold, so enabling the flag never makes a horizontally oriented grid
     * scroll vertically.
     */
    @Override
    public boolean canScrollVertically() {
        //Similarly you can customize "canScrollHorizontally()" for managing horizontal scroll
        return isScrollEnabled && super.canScrollVertically();
    }
}
