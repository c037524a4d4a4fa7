/*
 * Shows a history of coin changes, one row each, with the change's text, the time it happened and
 * the signed amount; rows come from the base adapter's item list through getItemObj.
 */
package com.elvirio.studio.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elvirio.studio.library.adapter.GeneralRecyclerAdapter;
import com.elvirio.studio.library.utils.Tools;
import com.elvirio.studio.main.R;
import com.elvirio.studio.main.entitiy.CoinsLogInfo;

import java.util.Date;

public class MyCoinsAdapter extends GeneralRecyclerAdapter<CoinsLogInfo, MyCoinsAdapter.ViewHolder> {

    public MyCoinsAdapter(Context context) {
        super(context);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.my_coins_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        CoinsLogInfo info = super.getItemObj(position);
        holder.contentTv.setText(info.getContent());
        // The timestamp is read as epoch milliseconds, so a value of 0 would show the start of
        // 1970 as "01-01-1970 00:00:00" in the device zone's terms.
        String time = Tools.getDateStr(new Date(info.getTimestamp()), "MM-dd-yyyy HH:mm:ss");
        holder.timeTv.setText(time);
        // Only positive amounts need a plus added: 5 shows "+5", -3 already carries its sign as
        // "-3", and 0 shows "0" with no sign.
        if (info.getCoins() > 0) {
            holder.coinsNumberTv.setText("+" + info.getCoins());
        } else {
            holder.coinsNumberTv.setText(String.valueOf(info.getCoins()));
        }
    }

    /**
     * Looks up the three text views once per inflated row so that binding a recycled row does no
     * further view searches.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView coinsNumberTv;
        TextView contentTv;
        TextView timeTv;

        public ViewHolder(View itemView) {
            super(itemView);
            coinsNumberTv = itemView.findViewById(R.id.my_coins_item_number_tv);
            contentTv = itemView.findViewById(R.id.my_coins_item_content_tv);
            timeTv = itemView.findViewById(R.id.my_coins_item_time_tv);
        }
    }

}
