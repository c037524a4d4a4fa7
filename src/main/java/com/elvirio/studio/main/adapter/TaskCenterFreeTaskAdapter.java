/*
 * Binds free tasks from one layout and reports taps on the description icon and the confirm text
 * as child clicks. Rows are matched by event type, which also picks the row's icon resource. The
 * confirm text shows one of three states: done, ready to receive or still in progress.
 */
package com.elvirio.studio.main.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvirio.studio.library.utils.StringUtils;
import com.elvirio.studio.library.utils.Tools;
import com.elvirio.studio.main.R;
import com.elvirio.studio.main.entitiy.TaskWallInfo;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

public class TaskCenterFreeTaskAdapter extends BaseQuickAdapter<TaskWallInfo, BaseViewHolder> {

    public TaskCenterFreeTaskAdapter() {
        super(R.layout.layout_free_task_item);
        // Registering these ids makes the base adapter forward taps on them to the child-click
        // listener the host sets.
        addChildClickViewIds(R.id.task_child_item_desc_iv, R.id.task_child_item_confirm_tv);
    }

    /**
     * Matches on event type, not identity. Returns the first row with the same type, or -1 for
     * null or no match.
     */
    public int queryPositionByItem(TaskWallInfo taskWallBean) {
        int result = -1;
        if (taskWallBean == null) {
            return result;
        }
        for (int i = 0; i < getItemCount(); i++) {
            if (getItem(i).getEventType() == taskWallBean.getEventType()) {
                result = i;
                break;
            }
        }
        return result;
    }

    /**
     * Works like queryPositionByItem but takes the event type directly. It gives the first
     * matching row, or -1 when no row matches.
     */
    public int queryPositionByType(int type) {
        int result = -1;
        for (int i = 0; i < getItemCount(); i++) {
            if (getItem(i).getEventType() == type) {
                result = i;
                break;
            }
        }
        return result;
    }

    @Override
    protected void convert(BaseViewHolder holder, TaskWallInfo item) {
        TextView confirmTv = holder.getView(R.id.task_child_item_confirm_tv);
        TextView titleTv = holder.getView(R.id.task_child_item_title_tv);
        ImageView iconIv = holder.getView(R.id.task_child_item_icon_iv);
        ImageView descIv = holder.getView(R.id.task_child_item_desc_iv);

        descIv.setVisibility(StringUtils.isEmpty(item.getDescription()) ? View.GONE : View.VISIBLE);
        // The description popup of TaskCenterActivity shows this tag.
        descIv.setTag(item.getDescription());

        // Clears any coin icon left from a recycled row, since only the in-progress branch sets
        // one.
        confirmTv.setCompoundDrawablesRelative(null, null, null, null);
        // Likewise the receive background, which only the receivable branch sets.
        confirmTv.setBackgroundResource(0);
        // Event type 3, for example, looks up the mipmap named "task_freetask_3".
        String iconResName = "task_freetask_" + item.getEventType();
        int resId = Tools.getResourceMipmapIDByName(iconResName);
        // With content "Watch" and progress 2 of 5 the title reads "Watch (2/5)". Without the flag
        // only the content is shown.
        if (item.isNumShowFLag()) {
            titleTv.setText(item.getContent() + " (" + item.getCompleteNum() + "/" + item.getAimsNum() + ")");
        } else {
            titleTv.setText(item.getContent());
        }
        // A true status means done, which shows a disabled check mark and skips the progress
        // check.
        if (item.isStatus()) {
            confirmTv.setEnabled(false);
            confirmTv.setText("√");
        } else {
            confirmTv.setEnabled(true);
            // Progress at or above the target turns the text into a receive button: 5 of 5 shows
            // the receive label, while 4 of 5 shows "+" with the coin amount.
            if (item.getCompleteNum() >= item.getAimsNum()) {
                confirmTv.setBackgroundResource(R.drawable.selector_android_theme_ripple_oval_style);
                confirmTv.setText(R.string.lab_receive);
            } else {
                confirmTv.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.coinsprice_icon, 0, 0, 0);
                confirmTv.setText("+" + item.getCoins());
            }
        }
        iconIv.setImageResource(resId);
    }
}
