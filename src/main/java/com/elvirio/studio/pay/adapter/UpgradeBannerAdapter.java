/*
 * Supplies pages to a carousel from the youth banner library, turning each UpgradeBannerInfo into
 * an upgrade_banner_item page with one image and two text tags. The list goes to BannerAdapter at
 * construction. The library then calls onCreateHolder to inflate a page and onBindView to fill it
 * from the item it passes in.
 */
package com.elvirio.studio.pay.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elvirio.studio.pay.R;
import com.elvirio.studio.pay.entity.UpgradeBannerInfo;
import com.youth.banner.adapter.BannerAdapter;

import java.util.List;

public class UpgradeBannerAdapter extends BannerAdapter<UpgradeBannerInfo, UpgradeBannerAdapter.ViewHolder> {

    public UpgradeBannerAdapter(List<UpgradeBannerInfo> bannerInfoList) {
        super(bannerInfoList);
    }

    @Override
    public ViewHolder onCreateHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.upgrade_banner_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindView(ViewHolder holder, UpgradeBannerInfo data, int position, int size) {
        // getImageResId must be a drawable resource id, because setImageResource resolves it from
        // the app's resources.
        holder.imageView.setImageResource(data.getImageResId());
        holder.tag1Tv.setText(data.getTag1());
        holder.tag2Tv.setText(data.getTag2());
    }

    /**
     * Looks up the three child views once for each inflated page.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        TextView tag1Tv;
        TextView tag2Tv;

        public ViewHolder(View view) {
            super(view);
            imageView = view.findViewById(R.id.upgrade_banner_item_image_iv);
            tag1Tv = view.findViewById(R.id.upgrade_banner_item_tag1_tv);
            tag2Tv = view.findViewById(R.id.upgrade_banner_item_tag2_tv);
        }
    }
}
