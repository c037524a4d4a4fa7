package com.elvirio.studio.search.utils;

import android.content.res.Resources;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elvirio.studio.library.application.App;
import com.elvirio.studio.search.R;

/**
 * Spacing for a two-column grid. Outer edges get 10dp and each side of the middle gap gets 5dp, so
 * every gap is 10dp wide.
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
    private int space5DP;
    private int space10DP;

    /**
     * Sizes are read once, from the application context, when the decoration is created.
     */
    public SpaceItemDecoration() {
        Resources resources = App.mContext.getResources();
        space5DP = resources.getDimensionPixelOffset(R.dimen.item_5_dp);
        space10DP = resources.getDimensionPixelOffset(R.dimen.item_10);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        outRect.bottom = space10DP;
        int childAdapterPosition = parent.getChildAdapterPosition(view);
        // Assumes two columns with one span per item below XRecyclerView's refresh header, which
        // holds position 0: odd positions are the left column, even the right. A position of -1
        // gives remainder -1 and is spaced as left.
        int remainder = childAdapterPosition % 2;
        outRect.left = remainder != 0 ? space10DP : space5DP;
        outRect.right = remainder != 0 ? space5DP : space10DP;
    }

}
