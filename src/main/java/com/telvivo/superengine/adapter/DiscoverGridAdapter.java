package com.telvivo.superengine.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elvirio.studio.library.adapter.GeneralRecyclerAdapter;
import com.elvirio.studio.library.application.App;
import com.elvirio.studio.library.entity.BasicInfo;
import com.elvirio.studio.library.listener.NoDoubleClickListener;
import com.elvirio.studio.library.utils.Tools;
import com.elvirio.studio.library.utils.UIHelper;
import com.elvirio.studio.search.entity.DiscoverTabType;
import com.telvivo.superengine.R;
import com.telvivo.superengine.entity.BiuUserInfo;
import com.telvivo.superengine.fragment.DiscoverChildFragment;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestOptions;

import java.util.Locale;

public class DiscoverGridAdapter extends GeneralRecyclerAdapter<BiuUserInfo, DiscoverGridAdapter.ViewHolder> {
    /**
     * Receives startCallUser when the action button is tapped on a user whose status is 0.
     */
    private DiscoverChildFragment childFragment;
    /**
     * Mapped by getDiscoverTab to the tab name that is sent with every statistics event.
     */
    private DiscoverTabType discoverTabType;

    public DiscoverGridAdapter(Context context, DiscoverChildFragment childFragment, DiscoverTabType discoverTabType) {
        super(context);
        this.childFragment = childFragment;
        this.discoverTabType = discoverTabType;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.discover_grid_child_item, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Holds the cell's views, looked up once per inflated layout so that rebinding a recycled cell
     * does not search the view tree again.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {

        TextView animationTv;
        TextView nameAgeTv, perMinTv;
        ImageButton operateIb;
        ImageView avatarIv;

        public ViewHolder(View itemView) {
            super(itemView);
            animationTv = itemView.findViewById(R.id.discover_grid_child_item_animation_iv);
            nameAgeTv = itemView.findViewById(R.id.discover_grid_child_item_name_age_tv);
            operateIb = itemView.findViewById(R.id.discover_grid_child_item_operate_ib);
            perMinTv = itemView.findViewById(R.id.discover_grid_child_item_per_min_tv);
            avatarIv = itemView.findViewById(R.id.discover_grid_child_item_avatar_iv);
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Final so that both listeners below capture the item bound now; each bind replaces the
        // listeners, so a recycled cell never acts on its previous user.
        final BiuUserInfo biuUserInfo = super.getItemObj(position);

        // Placeholder shown until the image loads: gender code 2 selects one default picture, and
        // any other value selects the other.
        int defResId = (biuUserInfo.getGender() == 2) ? R.mipmap.defalut_big_man : R.mipmap.defalut_big_woman;
        RequestOptions requestOptions = new RequestOptions().placeholder(defResId).transform(new CenterCrop());

        // The cover URL wins when it is non-empty; a null or empty cover falls back to the avatar.
        String url = TextUtils.isEmpty(biuUserInfo.getCoverUrl()) ? biuUserInfo.getAvatar() : biuUserInfo.getCoverUrl();
        // Loading through the application context ties the request to the app's lifecycle rather
        // than to the fragment's.
        Glide.with(App.mContext).load(url).apply(requestOptions).into(holder.avatarIv);

        // Status 1 gives the in-call icon, 2 gives the recently icon, and any other value,
        // including 0, gives the available icon.
        int res = biuUserInfo.getStatus() == 1 ? R.mipmap.anchor_list_state_incall
                : (biuUserInfo.getStatus() == 2 ? R.mipmap.anchor_list_state_recently : R.mipmap.anchor_list_state_available);

        // Same three-way split for the label, so status 2 pairs the recently icon with the offline
        // text, and status 3, for example, shows available.
        String statusStr = (biuUserInfo.getStatus() == 1) ? UIHelper.getString(R.string.lab_in_call)
                : ((biuUserInfo.getStatus() == 2) ? UIHelper.getString(R.string.lab_offline)
                : UIHelper.getString(R.string.lab_available));
        holder.animationTv.setText(statusStr);
        // The icon goes at the start edge, so it sits on the right in right-to-left layouts.
        holder.animationTv.setCompoundDrawablesRelativeWithIntrinsicBounds(res, 0, 0, 0);

        // The text is set even when the count is zero or negative; the visibility check after the
        // listeners hides the view in that case.
        holder.perMinTv.setText(UIHelper.getString(R.string.lab_per_min, biuUserInfo.getCoinsMinutes()));
        holder.nameAgeTv.setText(getNameAge(biuUserInfo.getNickName(), biuUserInfo.getAge()));
        holder.itemView.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                Tools.statisticsEvent("Discover_Page_Interactive", getBundle("check_profile", biuUserInfo));
                Uri uri = Uri.parse("biu://" + App.mContext.getApplicationInfo().processName)
                        .buildUpon().appendPath("UserDetail")
                        .appendPath("params".toLowerCase(Locale.US))
                        .appendQueryParameter("userId", biuUserInfo.getUserId())
                        .appendQueryParameter("callPath", "12")
                        .build();
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                // Android requires a new task when an activity is started from a non-activity
                // context such as App.mContext.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                App.mContext.startActivity(intent);
            }
        });

        // INVISIBLE rather than GONE keeps the row's space, so cells with and without a price keep
        // the same layout.
        holder.perMinTv.setVisibility(biuUserInfo.getCoinsMinutes() <= 0 ? View.INVISIBLE : View.VISIBLE);

        // Only status 0 shows the call icon; every other status, in-call included, gets the
        // message icon and opens a chat instead.
        holder.operateIb.setImageResource(biuUserInfo.getStatus() == 0 ? R.mipmap.icon_discover_call : R.mipmap.icon_discover_msg);
        holder.operateIb.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // The status is re-read at click time from the captured object, so a change to it
                // after binding switches the action without the icon changing.
                if (biuUserInfo.getStatus() == 0) {
                    // In both branches the action runs before the event is logged.
                    childFragment.startCallUser(biuUserInfo);
                    Tools.statisticsEvent("Discover_Page_Interactive", getBundle("click_call", biuUserInfo));
                } else {
                    Tools.startChatActivity(biuUserInfo.getUserId(), biuUserInfo.getAvatar(), biuUserInfo.getNickName());
                    Tools.statisticsEvent("Discover_Page_Interactive", getBundle("click_message", biuUserInfo));
                }
            }
        });

    }

    /**
     * Starts from the user fields that Tools.getBundle returns, then adds tab and action,
     * overwriting any same-named keys already there.
     */
    private Bundle getBundle(String action, BasicInfo userInfo) {
        Bundle bundle = Tools.getBundle(userInfo, null);
        bundle.putString("tab", getDiscoverTab());
        bundle.putString("action", action);
        return bundle;
    }

    /**
     * New maps to new, Popular maps to popular, and any other value, null included, maps to
     * Contacts.
     */
    private String getDiscoverTab() {
        return discoverTabType == DiscoverTabType.New ? "new"
                : (discoverTabType == DiscoverTabType.Popular ? "popular" : "Contacts");
    }

    // 拼接昵称、年龄
    private String getNameAge(String nameStr, int age) {
        // nameStr must be non-null, because the StringBuffer constructor throws
        // NullPointerException on null. For example, Mia and 24 give "Mia, 24", while an age of 0
        // or below gives just "Mia".
        StringBuffer sb = new StringBuffer(nameStr);
        if (age > 0) {
            sb.append(", " + age);
        }
        return sb.toString();
    }
}
