// Stand-in for XRecyclerView's load-more footer (com.jcodecraeer.xrecyclerview), which no
// registry serves here: a line of text that tells the loading state.
package com.jcodecraeer.xrecyclerview;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

public class LoadingMoreFooter extends TextView {

    public static final int STATE_LOADING = 0;
    public static final int STATE_COMPLETE = 1;
    public static final int STATE_NOMORE = 2;

    public LoadingMoreFooter(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setState(STATE_COMPLETE);
    }

    public void setState(int state) {
        setText(state == STATE_LOADING ? "Loading…" : state == STATE_NOMORE ? "No more" : "");
    }
}
