/*
 * Adds spacing around RecyclerView items. The first adapter position gets only a bottom gap of
 * item_10. Later items get item_10 on left and right and 1.5 times that below, so 20px gives 30px.
 */
package com.elvirio.studio.library.utils;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.elvirio.studio.library.R;
import com.elvirio.studio.library.application.App;

/**
 * 列表分割线
 */

public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

    private int space10DP;

    public SpaceItemDecoration() {
        // The pixel size is read once, when the object is constructed.
        space10DP = App.mContext.getResources().getDimensionPixelOffset(R.dimen.item_10);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // A view being removed reports NO_POSITION (-1), so it takes the else branch and gets only
        // the bottom gap.
        if (position > 0) {
            outRect.left = outRect.right = space10DP;
            outRect.bottom = (int) (space10DP * 1.5F);
        } else {
            outRect.bottom = space10DP;
        }
    }
}
