/*
 * Shows GiftInfo items as gift tiles in a RecyclerView and keeps track of one selected tile.
 * onBindViewHolder fills each tile from its item and adds a click handler. That handler moves the
 * selection, rebinds the item that was selected before, and then calls onButtonClick on the
 * fragment if one was given. getSelectItemObj reads the same selectPosition, so a caller can get
 * the chosen gift from inside that callback. The type passed to the constructor picks one of two
 * looks for every tile.
 */
package com.elvirio.studio.interact.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elvirio.studio.interact.R;
import com.elvirio.studio.library.adapter.GeneralRecyclerAdapter;
import com.elvirio.studio.library.application.App;
import com.elvirio.studio.library.dialog.BaseMvpFragment;
import com.elvirio.studio.library.entity.GiftInfo;
import com.elvirio.studio.library.listener.NoDoubleClickListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestOptions;

public class GiftsAdapter extends GeneralRecyclerAdapter<GiftInfo, GiftsAdapter.ViewHolder> {

    private RecyclerView recyclerView;
    /**
     * Adapter position of the selected gift. It starts at 0, so the first item counts as selected
     * before any click.
     */
    private int selectPosition;
    private BaseMvpFragment dialogFragment;
    /**
     * A value of 1 picks the style1 background and the first name color; any other value picks
     * style2 and the second color.
     */
    private int type;

    public GiftsAdapter(Context context, RecyclerView recyclerView, BaseMvpFragment dialogFragment, int type) {
        super(context);
        this.type = type;
        this.recyclerView = recyclerView;
        this.dialogFragment = dialogFragment;
    }

    /**
     * Returns null when selectPosition is past the end, for example on an empty list (count 0,
     * position 0).
     */
    public GiftInfo getSelectItemObj() {
        return super.getItemCount() > selectPosition ? super.getItemObj(selectPosition) : null;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(
                R.layout.gifts_item, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
        GiftInfo item = getItemObj(position);
        viewHolder.nameTv.setText(item.getName());
        viewHolder.iconIv.setBackgroundResource(type == 1 ? R.drawable.select_gifts_style1 : R.drawable.select_gifts_style2);
        // Set on every bind because a recycled view keeps the selected state of the item it showed
        // before.
        viewHolder.itemView.setSelected(position == selectPosition);
        // Owned gifts show their count without the coin icon, so a count of 3 shows "x 3". A count
        // of 0 shows the coin price next to the coin icon.
        if (item.getCount() > 0) {
            viewHolder.coinNumTv.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
            viewHolder.coinNumTv.setText("x " + item.getCount());
        } else {
            viewHolder.coinNumTv.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.icon_list_coins, 0, 0, 0);
            viewHolder.coinNumTv.setText(String.valueOf(item.getCoins()));
        }
        // A rebate of 0 hides the badge; a rebate of 20 is shown as "20%off".
        if (item.getRebate() == 0) {
            viewHolder.discountTv.setVisibility(View.GONE);
        } else {
            viewHolder.discountTv.setVisibility(View.VISIBLE);
            viewHolder.discountTv.setText(item.getRebate() + "%off");
        }
        viewHolder.nameTv.setTextColor(Color.parseColor(type == 1 ? "#99000000" : "#CCFFFFFF"));
        viewHolder.vipExclusiveIv.setVisibility(item.isSvipExclusive() ? View.VISIBLE : View.GONE);
        RequestOptions requestOptions = new RequestOptions()
                .placeholder(R.mipmap.icon_default_gift)
                .transform(new CenterCrop());
        Glide.with(App.mContext)
                .load(item.getUrl())
                .apply(requestOptions)
                .into(viewHolder.iconIv);
        viewHolder.itemView.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // The old selection is looked up at layout position selectPosition + 1. That same
                // position goes to notifyItemChanged, so the item is rebound there even when no
                // view holder is on screen.
                RecyclerView.ViewHolder holder = recyclerView.findViewHolderForLayoutPosition(selectPosition + 1);
                if (holder != null) {
                    holder.itemView.setSelected(false);
                }
                int previous = selectPosition + 1;
                // The new position is stored before notifyItemChanged, so the rebind draws the old
                // item as unselected. The clicked view is marked directly and is not rebound.
                selectPosition = position;
                v.setSelected(true);
                notifyItemChanged(previous);
                // Runs after selectPosition is updated, so getSelectItemObj called here returns
                // the gift that was just clicked.
                if (dialogFragment != null) {
                    dialogFragment.onButtonClick();
                }
            }
        });
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView vipExclusiveIv;
        TextView discountTv;
        TextView coinNumTv;
        ImageView iconIv;
        TextView nameTv;

        public ViewHolder(View itemView) {
            super(itemView);
            vipExclusiveIv = itemView.findViewById(R.id.gift_item_vip_exclusive_iv);
            discountTv = itemView.findViewById(R.id.gift_item_discount_tv);
            coinNumTv = itemView.findViewById(R.id.gift_item_coins_num_tv);
            iconIv = itemView.findViewById(R.id.gifts_item_icon_iv);
            nameTv = itemView.findViewById(R.id.gift_item_name_tv);
        }
    }
}
