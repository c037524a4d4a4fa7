/*
 * Lists coin products in CoinsPlayActivity's RecyclerView using three row kinds chosen from the
 * product id: a promotion row, a max-svip row and an ordinary coin row. getItemViewType maps each
 * product to 1, 2 or 3, onCreateViewHolder inflates the matching layout, and onBindViewHolder
 * fills the holder by checking its class. Promotion and ordinary row clicks call back into the
 * host through mContext, so the adapter must be built with a CoinsPlayActivity. Max-svip clicks
 * call Tools.startPlayVipActivity instead.
 */
package com.elvirio.studio.pay.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elvirio.studio.library.adapter.GeneralRecyclerAdapter;
import com.elvirio.studio.library.entity.ProductOutInfo;
import com.elvirio.studio.library.listener.NoDoubleClickListener;
import com.elvirio.studio.library.utils.Tools;
import com.elvirio.studio.pay.R;
import com.elvirio.studio.pay.activity.CoinsPlayActivity;

import java.math.BigDecimal;

public class CoinsProductAdapter extends GeneralRecyclerAdapter<ProductOutInfo, RecyclerView.ViewHolder> {

    public CoinsProductAdapter(Context context) {
        super(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        // Types 1 and 2 get their own layouts. Every other value, including the 3 returned for
        // ordinary products, falls through to the ordinary row.
        if (type == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.coins_activity_play_item, parent, false);
            return new ActivityViewHolder(view);
        }
        if (type == 2) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.coins_max_svip_item, parent, false);
            return new MaxSVipViewHolder(view);
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.coins_play_item, parent, false);
        return new OrdinaryViewHolder(view);
    }

    @Override
    public int getItemViewType(int position) {
        ProductOutInfo productOutInfo = getItemObj(position);
        // Calling equals on the constant keeps a null product id from throwing; such a product
        // gets type 3.
        if ("biu_activity_coins".equals(productOutInfo.getProductId())) {
            return 1;
        }
        if ("max_svip".equals(productOutInfo.getProductId())) {
            return 2;
        }
        return 3;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final ProductOutInfo productOutInfo = getItemObj(position);
        // Branches by holder class, not view type. The final else assumes that anything neither
        // ordinary nor max-svip is an ActivityViewHolder.
        if (holder instanceof OrdinaryViewHolder) {
            OrdinaryViewHolder vh = (OrdinaryViewHolder) holder;
            vh.moneyTv.setText(productOutInfo.getOriginalPrice());
            vh.handselCoinsNumTv.setText("+" + productOutInfo.getPromotionCoins());
            // Both sale views follow the first-charge flag and are set on every bind, because a
            // recycled holder may still show them from an earlier product.
            vh.saleView1.setVisibility(productOutInfo.isFirstChargeFlag() ? View.VISIBLE : View.GONE);
            vh.saleView2.setVisibility(productOutInfo.isFirstChargeFlag() ? View.VISIBLE : View.GONE);
            vh.originalCoinsNumTv.setText(String.valueOf(productOutInfo.getOriginCoins()));
            vh.handselCoinsNumTv.setVisibility(productOutInfo.getPromotionCoins() == 0 ? View.GONE : View.VISIBLE);
            // The cast to CoinsPlayActivity happens only when the row is clicked, so a different
            // context type fails at that moment with ClassCastException.
            vh.itemView.setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    ((CoinsPlayActivity) mContext).startPlayCoins(productOutInfo);
                }
            });
        } else if (holder instanceof MaxSVipViewHolder) {
            // This row binds no product data; its only behavior is the click.
            holder.itemView.setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    Tools.startPlayVipActivity(0, null, "coins_max_vip");
                }
            });
        } else {
            ActivityViewHolder vh = (ActivityViewHolder) holder;
            vh.currentPriceTv.setText(productOutInfo.getOriginalPrice());
            //原始价格
            vh.originalPriceTv.setVisibility(productOutInfo.getPrice_amount_micros() > 0 ? View.VISIBLE : View.GONE);
            // Divides the micros amount by 0.66, then by 1e6 to get whole units, then rounds to
            // two places. For example, 3,000,000 micros gives about 4,545,454.5, then about 4.545,
            // which rounds to 4.55.
            double originalPrice = decimalFormat(productOutInfo.getPrice_amount_micros() / 0.66f / 1e6f);
            // The currency code sits directly before the number with no space, so "USD" and 4.55
            // display as "USD4.55".
            vh.originalPriceTv.setText(productOutInfo.getPrice_currency_code() + originalPrice);
            holder.itemView.setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    ((CoinsPlayActivity) mContext).showActivityCoinsDialog(productOutInfo);
                }
            });
        }
    }

    /**
     * BigDecimal(double) takes the exact binary value of the double, and HALF_UP rounding at scale
     * 2 applies to that value. For example, 4.5454... becomes 4.55.
     */
    private double decimalFormat(double money) {
        return new BigDecimal(money).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /**
     * Caches no child views, since binding only sets a click listener.
     */
    static class MaxSVipViewHolder extends RecyclerView.ViewHolder {

        public MaxSVipViewHolder(View view) {
            super(view);
        }
    }

    static class ActivityViewHolder extends RecyclerView.ViewHolder {
        TextView originalPriceTv;
        TextView currentPriceTv;

        public ActivityViewHolder(View view) {
            super(view);
            originalPriceTv = view.findViewById(R.id.coins_play_item_original_price_tv);
            currentPriceTv = view.findViewById(R.id.coins_play_item_current_price_tv);
            originalPriceTv.getPaint().setAntiAlias(true);
            // STRIKE_THRU_TEXT_FLAG draws a line through the original price. setFlags replaces all
            // paint flags, so ANTI_ALIAS_FLAG is included here to keep anti-aliasing.
            originalPriceTv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        }
    }

    static class OrdinaryViewHolder extends RecyclerView.ViewHolder {

        TextView originalCoinsNumTv; //原始金币
        TextView handselCoinsNumTv; //返送金币
        View saleView2;
        View saleView1;
        TextView moneyTv; //金额

        public OrdinaryViewHolder(View view) {
            super(view);
            originalCoinsNumTv = view.findViewById(R.id.coins_play_item_original_number_tv);
            handselCoinsNumTv = view.findViewById(R.id.coins_play_item_handsel_number_tv);
            saleView2 = view.findViewById(R.id.coins_play_item_sale_product_iv);
            saleView1 = view.findViewById(R.id.coins_play_item_sale_tv);
            moneyTv = view.findViewById(R.id.coins_play_item_price_tv);

            // Sale views start hidden, and each bind then sets them from the first-charge flag.
            saleView1.setVisibility(View.GONE);
            saleView2.setVisibility(View.GONE);
        }
    }

}
