package com.elvirio.studio.main.adapter;

import android.widget.ImageView;

import com.elvirio.studio.library.utils.StringUtils;
import com.elvirio.studio.library.utils.UIHelper;
import com.elvirio.studio.main.R;
import com.elvirio.studio.main.entitiy.DaySignInfo;
import com.elvirio.studio.main.entitiy.SignAwardsInfo;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

public class TaskCheckInAdapter extends BaseMultiItemQuickAdapter<DaySignInfo, BaseViewHolder> {

    public TaskCheckInAdapter() {
        super();
        // These keys must match what DaySignInfo.getItemType returns. convert switches on the same
        // two types, and a type with no layout here cannot be created.
        addItemType(DaySignInfo.TYPE_COMMON, R.layout.layout_task_sign_content_item1);
        addItemType(DaySignInfo.TYPE_SUPER_GIFT, R.layout.layout_task_sign_content_item2);
    }

    /**
     * Matches on day number. Returns the first row with that day, or -1 for null or no match.
     */
    public int queryPositionByItem(DaySignInfo everyDayTaskBean) {
        int result = -1;
        if (everyDayTaskBean == null) {
            return result;
        }
        for (int i = 0; i < getItemCount(); i++) {
            if (getItem(i).getDay() == everyDayTaskBean.getDay()) {
                result = i;
                break;
            }
        }
        return result;
    }

    @Override
    protected void convert(BaseViewHolder holder, DaySignInfo daySignInfo) {
        ImageView iconIv = holder.getView(R.id.every_day_task_item_icon_iv);
        switch (daySignInfo.getItemType()) {
            case DaySignInfo.TYPE_COMMON:
                // Sign flags as used here: 2 selects the row, 1 shows the signed mark, and 4 shows
                // the pending label.
                holder.getView(R.id.cl_item_content).setSelected(daySignInfo.getSignFlag() == 2);
                holder.setText(R.id.every_day_task_item_title_tv, UIHelper.getString(R.string.lab_day, daySignInfo.getDay()));
                holder.setVisible(R.id.ivHadSign, daySignInfo.getSignFlag() == 1);

                // 普通奖励类型（1：积分 2：礼品）
                if (daySignInfo.getRewardsType() == 1) {
                    // Coin rewards show the amount with "+" and the coin icon.
                    holder.setText(R.id.every_day_task_item_desc_tv, "+" + daySignInfo.getCoins());
                    iconIv.setImageResource(R.mipmap.icon_list_coins);
                } else if (daySignInfo.getRewardsType() == 2) {
                    // The gift check comes first, then vip days, then svip days. Svip reuses the
                    // vip text and icon; a gift has no description. If none applies, or sa is
                    // null, the description is not set in this bind.
                    SignAwardsInfo sa = daySignInfo.getAwardsInfo();
                    if (null != sa) {
                        // 礼品
                        if (!StringUtils.isEmpty(sa.getProductId())) {
                            holder.setText(R.id.every_day_task_item_desc_tv, null);
                            iconIv.setImageResource(R.mipmap.icon_task_gift);
                        } else if (sa.getVipDays() > 0) {//vip
                            holder.setText(R.id.every_day_task_item_desc_tv, UIHelper.getString(R.string.lab_sign_days_vip, sa.getVipDays()));
                            iconIv.setImageResource(R.mipmap.icon_task_vip);
                        } else if (sa.getSvipDays() > 0) {//svip
                            holder.setText(R.id.every_day_task_item_desc_tv, UIHelper.getString(R.string.lab_sign_days_vip, sa.getSvipDays()));
                            iconIv.setImageResource(R.mipmap.icon_task_vip);
                        }
                    }
                }

                //礼品奖励类型激活待签到状态
                iconIv.setEnabled(daySignInfo.getRewardsType() == 2 && daySignInfo.getSignFlag() == 4);
                holder.setVisible(R.id.sign_pending_item_tv, daySignInfo.getSignFlag() == 4);
                break;
            case DaySignInfo.TYPE_SUPER_GIFT:
                holder.getView(R.id.cl_item_content).setSelected(daySignInfo.getSignFlag() == 2);
                holder.setText(R.id.every_day_task_item_title_tv, UIHelper.getString(R.string.lab_day, daySignInfo.getDay()));
                holder.setText(R.id.every_day_task_item_desc_tv, UIHelper.getString(R.string.lab_super_gifts));
                iconIv.setImageResource(R.mipmap.icon_task_super_gift);
                holder.setVisible(R.id.ivHadSign, daySignInfo.getSignFlag() == 1);

                // Super-gift rows ignore the reward details but follow the same flag rules as
                // common rows. The icon is enabled only for a pending gift reward.
                iconIv.setEnabled(daySignInfo.getRewardsType() == 2 && daySignInfo.getSignFlag() == 4);
                holder.setVisible(R.id.sign_pending_item_tv, daySignInfo.getSignFlag() == 4);
                break;
        }
    }


}
