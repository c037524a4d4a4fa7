/*
 * Item-click listener that forwards to onNoDoubleItemClick only when more than the fixed
 * MIN_CLICK_DELAY_TIME of 1000 ms has passed since the last forwarded click.
 */
package com.elvirio.studio.library.listener;

import android.view.View;
import android.widget.AdapterView;

import java.util.Calendar;

public abstract class NoDoubleItemClickListener implements AdapterView.OnItemClickListener {
    public static final int MIN_CLICK_DELAY_TIME = 1000;
    //点击时间
    private long lastClickTime = 0;

    public abstract void onNoDoubleItemClick(AdapterView<?> parent, View view, int position, long id);


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        long currentTime = Calendar.getInstance().getTimeInMillis();
        if (currentTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
            // Only accepted clicks move the time, so taps every 600 ms pass at 0, 1200 and 2400 ms
            // but not at 600 or 1800.
            lastClickTime = currentTime;
            onNoDoubleItemClick(parent, view, position, id);
        }
    }
}
