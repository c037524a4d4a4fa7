/*
 * Lists recharge reward tasks, each with a title, progress text, reward amount and a button whose
 * label and enabled state follow the task's receive state. Button taps are passed to an optional
 * listener set through the setter. The host must set that listener to react to taps, and with none
 * set a tap does nothing.
 */
package com.elvirio.studio.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elvirio.studio.library.adapter.GeneralRecyclerAdapter;
import com.elvirio.studio.library.utils.UIHelper;
import com.elvirio.studio.main.R;
import com.elvirio.studio.main.entitiy.ActivityRechargeTaskInfo;

public class RechargeRewardAdapter extends GeneralRecyclerAdapter<ActivityRechargeTaskInfo.TaskInfo,
        RechargeRewardAdapter.ViewHolder> {
    private OnItemViewClickListener onItemViewClickListener;

    public RechargeRewardAdapter(Context context) {
        super(context);
    }

    public OnItemViewClickListener getOnItemViewClickListener() {
        return onItemViewClickListener;
    }

    public void setOnItemViewClickListener(OnItemViewClickListener onItemViewClickListener) {
        this.onItemViewClickListener = onItemViewClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.dialog_recharge_reward_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ActivityRechargeTaskInfo.TaskInfo info = super.getItemObj(position);
        // A null title is shown as an empty string rather than being passed on.
        String title = info.getTitle() == null ? "" : info.getTitle();
        holder.titleTv.setText(title);
        // The format resource gets the task's target number and then its completed number, in that
        // order.
        String subTitle = UIHelper.getString(R.string.lab_recharge_reward_coins_fmt, info.getNum(),
                info.getCompleteNum());
        holder.subTitleTv.setText(subTitle);
        holder.countTv.setText("+" + info.getRewardsCoins());
        // Enabled is reset on every bind because a recycled holder may still be disabled from an
        // earlier Received row.
        holder.stateBtn.setEnabled(true);
        // The listener field is read when the tap happens, not when the row is bound, so a
        // listener set after binding still gets taps on rows already on screen.
        holder.stateBtn.setOnClickListener(v -> {
            if (onItemViewClickListener != null) {
                onItemViewClickListener.onClick(getItemObj(position));
            }
        });
        if (info.getReceiveState() == ActivityRechargeTaskInfo.RewardTaskState.Received.state) {
            holder.stateBtn.setEnabled(false);
            holder.stateBtn.setText(UIHelper.getString(R.string.lab_received));
        } else if (info.getReceiveState() == ActivityRechargeTaskInfo.RewardTaskState.Todo.state) {
            holder.stateBtn.setText(UIHelper.getString(R.string.lab_to_complete));
        } else if (info.getReceiveState() == ActivityRechargeTaskInfo.RewardTaskState.PendingReceive.state) {
            holder.stateBtn.setText(UIHelper.getString(R.string.lab_sign_pending));
        }
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView countTv;
        TextView titleTv;
        TextView subTitleTv;
        TextView stateBtn;

        public ViewHolder(View itemView) {
            super(itemView);
            titleTv = itemView.findViewById(R.id.dialog_recharge_item_title_tv);
            subTitleTv = itemView.findViewById(R.id.dialog_recharge_item_sub_title_tv);
            countTv = itemView.findViewById(R.id.dialog_recharge_count_tv);
            stateBtn = itemView.findViewById(R.id.dialog_recharge_btn);
        }
    }

    /**
     * Receives the task object of the tapped row, letting the host decide what to do for its
     * current state.
     */
    public interface OnItemViewClickListener {
        void onClick(ActivityRechargeTaskInfo.TaskInfo info);
    }
}
