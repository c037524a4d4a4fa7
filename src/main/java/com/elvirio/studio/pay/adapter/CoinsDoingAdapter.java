/*
 * Feeds the RecyclerView in CoinsDoingDialog with one coins_doing_item row per ProductOutInfo,
 * showing price, base coins and bonus coins. The adapter keeps the dialog that created it, and a
 * row click hands that row's product back to the dialog's startPlayCoins.
 */
package com.elvirio.studio.pay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elvirio.studio.library.adapter.GeneralRecyclerAdapter;
import com.elvirio.studio.library.entity.ProductOutInfo;
import com.elvirio.studio.library.listener.NoDoubleClickListener;
import com.elvirio.studio.pay.R;
import com.elvirio.studio.pay.view.CoinsDoingDialog;

public class CoinsDoingAdapter extends GeneralRecyclerAdapter<ProductOutInfo, CoinsDoingAdapter.ViewHolder> {

    /**
     * Receives row clicks; when it is null, clicks do nothing.
     */
    private CoinsDoingDialog coinsDoingDialog;

    public CoinsDoingAdapter(Context context, CoinsDoingDialog coinsDoingDialog) {
        super(context);
        this.coinsDoingDialog = coinsDoingDialog;
    }

    @Override
    public CoinsDoingAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.coins_doing_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CoinsDoingAdapter.ViewHolder holder, int position) {
        // Declared final so the click listener below captures this row's product object rather
        // than a position that may change after recycling.
        final ProductOutInfo productOutInfo = getItemObj(position);
        holder.moneyTv.setText(productOutInfo.getOriginalPrice());
        // The bonus count gets a plus sign, so 50 shows as "+50"; the next visibility step hides
        // the view when the bonus is 0, so "+0" never appears.
        holder.handselCoinsNumTv.setText("+" + productOutInfo.getPromotionCoins());
        holder.originalCoinsNumTv.setText(String.valueOf(productOutInfo.getOriginCoins()));
        holder.handselCoinsNumTv.setVisibility(productOutInfo.getPromotionCoins() == 0 ? View.GONE : View.VISIBLE);
        // Each bind attaches a new listener, replacing the one left from the holder's previous
        // product.
        holder.itemView.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                if (coinsDoingDialog != null) {
                    coinsDoingDialog.startPlayCoins(productOutInfo);
                }
            }
        });

    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        TextView originalCoinsNumTv; //原始金币
        TextView handselCoinsNumTv; //返送金币
        View saleView2;
        View saleView1;
        TextView moneyTv; //金额

        public ViewHolder(View view) {
            super(view);
            originalCoinsNumTv = view.findViewById(R.id.coins_doing_item_original_number_tv);
            handselCoinsNumTv = view.findViewById(R.id.coins_doing_item_handsel_number_tv);
            saleView2 = view.findViewById(R.id.coins_doing_item_sale_product_iv);
            saleView1 = view.findViewById(R.id.coins_doing_item_sale_tv);
            moneyTv = view.findViewById(R.id.coins_doing_item_price_tv);

            // Both sale views start gone, and onBindViewHolder never changes them, so they stay
            // hidden in this list.
            saleView1.setVisibility(View.GONE);
            saleView2.setVisibility(View.GONE);
        }
    }

}
