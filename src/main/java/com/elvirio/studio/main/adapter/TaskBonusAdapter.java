/*
 * Binds advanced tasks, each showing its app name, description, a rounded icon and a button with
 * either a check mark or the task's revenue. A button tap records an analytics event and then
 * opens the task's tracking URL with an ACTION_VIEW intent started from the adapter's context. The
 * icon load goes through Glide on the application context held in App.mContext.
 */
package com.elvirio.studio.main.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elvirio.studio.library.adapter.GeneralRecyclerAdapter;
import com.elvirio.studio.library.application.App;
import com.elvirio.studio.library.listener.NoDoubleClickListener;
import com.elvirio.studio.library.utils.Tools;
import com.elvirio.studio.main.R;
import com.elvirio.studio.main.entitiy.HighTaskInfo;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

public class TaskBonusAdapter extends GeneralRecyclerAdapter<HighTaskInfo, TaskBonusAdapter.ViewHolder> {

    public TaskBonusAdapter(Context context) {
        super(context);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.task_child_item, parent, false);
        return new ViewHolder(view);
    }

    /**
     * 统计点击事件
     */
    private void clickAdvancedTasksPageEvent(String type) {
        // Every event sent here has entrance fixed to "home_page" under the name
        // "Advanced_Tasks_Page". Only the action value changes, and the one caller passes
        // "click_coins".
        Bundle bundle = new Bundle();
        bundle.putString("action", type);
        bundle.putString("entrance", "home_page");
        Tools.statisticsEvent("Advanced_Tasks_Page", bundle);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final HighTaskInfo item = super.getItemObj(position);
        holder.titleTv.setText(item.getAppName());
        holder.contentTv.setText(item.getDescription());

        // The placeholder drawable is shown until the icon loads, and both transforms are applied
        // to the loaded image.
        RequestOptions requestOptions = new RequestOptions()
                .placeholder(R.drawable.android_f7f7f7_ripple_oval_style)
                .transform(new RoundedCorners(20), new CenterCrop());

        Glide.with(App.mContext).load(item.getIcon())
                .apply(requestOptions).into(holder.iconIv);

        // The literal is compared first, so a null state is not an error and falls into the
        // not-completed branch.
        if ("completed".equals(item.getState())) {
            // The coin icon is cleared here because the other branch puts one at the start of the
            // button, and a recycled view would keep it.
            holder.confirmBt.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
            holder.confirmBt.setEnabled(false);
            holder.confirmBt.setText("√");
        } else {
            holder.confirmBt.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.coinsprice_icon, 0, 0, 0);
            holder.confirmBt.setText("+" + item.getRevenue());
            holder.confirmBt.setEnabled(true);
        }
        // The listener is set whatever the state. A disabled button does not deliver clicks, so in
        // practice only rows that are not completed open the URL.
        holder.confirmBt.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                Uri uri = Uri.parse(item.getTrackingURL());
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                // The event is logged before the activity starts, so it is recorded even if
                // starting the activity then fails.
                clickAdvancedTasksPageEvent("click_coins");
                // mContext is not declared in this class and comes from the base adapter.
                mContext.startActivity(intent);
            }
        });
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView contentTv;
        Button confirmBt;
        ImageView iconIv;
        TextView titleTv;

        public ViewHolder(View itemView) {
            super(itemView);
            contentTv = itemView.findViewById(R.id.task_child_item_content_tv);
            confirmBt = itemView.findViewById(R.id.task_child_item_confirm_bt);
            titleTv = itemView.findViewById(R.id.task_child_item_title_tv);
            iconIv = itemView.findViewById(R.id.task_child_item_icon_iv);
        }
    }
}
