/*
 * A GridLayoutManager whose vertical scrolling can be switched off and on at runtime. It scrolls
 * by default, and the flag is checked each time RecyclerView asks whether it may scroll.
 */
package com.elvirio.studio.search.utils;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.GridLayoutManager;

public class AppGridLayoutManager extends GridLayoutManager {
    private boolean isScrollEnabled = true;

    public AppGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    public AppGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }

    /**
     * This four-argument form is the one Android uses when the layout manager is named in XML.
     */
    public AppGridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setScrollEnabled(boolean flag) {
        this.isScrollEnabled = flag;
    }

    @Override
    public boolean canScrollVertically() {
        // Both conditions must hold. In a horizontal grid the super call already returns false, so
        // the flag changes nothing there.
        return isScrollEnabled && super.canScrollVertically();
    }

}
