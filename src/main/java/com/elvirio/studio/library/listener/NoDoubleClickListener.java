/*
 * Click listener that passes a click on to onNoDoubleClick only when more than minClickDelayTime
 * milliseconds have passed since the last click it let through.
 */
package com.elvirio.studio.library.listener;

import android.view.View;

import java.util.Calendar;

public abstract class NoDoubleClickListener implements View.OnClickListener {
    //点击时间
    private int minClickDelayTime = 500;
    private long lastClickTime = 0;

    public NoDoubleClickListener() {
    }

    public NoDoubleClickListener(int minClickDelayTime) {
        this.minClickDelayTime = minClickDelayTime;
    }

    public abstract void onNoDoubleClick(View v);

    @Override
    public void onClick(View v) {
        long currentTime = Calendar.getInstance().getTimeInMillis();
        // The check is strictly greater: with the default 500, a click 500 ms after the last
        // accepted one is dropped and one at 501 ms passes.
        if (currentTime - lastClickTime > minClickDelayTime) {
            lastClickTime = currentTime;
            onNoDoubleClick(v);
        }
    }
}
