/*
 * Spaces grid items by adapter position, adding double horizontal spacing at the edge columns and
 * no top spacing on the first positions.
 */
package com.elvirio.studio.pay.utils;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class SpaceItemDecoration
                extends RecyclerView.ItemDecoration {
        private int verticalSpacing;
        private int horizontalSpacing;
        private int gridSpanCount;

        public SpaceItemDecoration(int spanCount, int verticalSpacing, int horizontalSpacing) {
            this.horizontalSpacing = horizontalSpacing;
            this.verticalSpacing = verticalSpacing;
            this.gridSpanCount = spanCount;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view,
                                   RecyclerView parent,
                                   RecyclerView.State state) {
            // Column edges are worked out as if positions started at 1. With a span count of 3,
            // positions 1, 4 and 7 get the wider left gap and 3, 6 and 9 get the wider right gap.
            int position = parent.getChildAdapterPosition(view);
            outRect.bottom = verticalSpacing;
            // Uses <=, so positions 0 through gridSpanCount, one more than a row, get no top gap.
            outRect.top = position <= gridSpanCount ? 0 : verticalSpacing;
            // For position 0, Java gives (0 - 1) % n as -1, not 0, so position 0 takes the normal
            // left gap.
            outRect.left = (position - 1) % gridSpanCount
                    == 0 ? horizontalSpacing * 2 : horizontalSpacing;
            // Position 0 also satisfies 0 % n == 0, so it gets the doubled right gap.
            outRect.right = position % gridSpanCount == 0 ? horizontalSpacing * 2 : horizontalSpacing;

        }
}
