/*
 * Shows video chat messages in a list adapter, one row per VideoMsgInfo, and reuses rows through a
 * ViewHolder kept in the view tag. Each row always shows the original text. The divider and
 * translated text appear only when there is a translation. A round avatar is loaded only for
 * non-system messages that carry user info.
 */
package com.elvirio.studio.interact.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvirio.studio.interact.R;
import com.elvirio.studio.interact.entity.VideoMsgInfo;
import com.elvirio.studio.library.adapter.GeneralAdapter;
import com.elvirio.studio.library.application.App;
import com.elvirio.studio.library.utils.StringUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

public class VideoMsgAdapter extends GeneralAdapter<VideoMsgInfo> {

    public VideoMsgAdapter(Context context, List<VideoMsgInfo> objects) {
        super(context);
        // The given items are appended to the inherited objects list, which getItem reads from.
        this.objects.addAll(objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A row is inflated only when no recycled view is passed in. The holder is stored as the
        // tag so later calls skip the findViewById lookups.
        if (null == convertView) {
            convertView = LayoutInflater.from(App.mContext).inflate(R.layout.video_msg_item, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        VideoMsgInfo msgInfo = (VideoMsgInfo) getItem(position);
        holder.originalTv.setText(msgInfo.getOriginalTxt());
        // Visibility of the divider and translation is set on every bind, because a recycled row
        // may come from a message that had a translation.
        if (StringUtils.isEmpty(msgInfo.getTranslationTxt())) {
            holder.splitLineView.setVisibility(View.GONE);
            holder.translationTv.setVisibility(View.GONE);
        } else {
            holder.splitLineView.setVisibility(View.VISIBLE);
            holder.translationTv.setVisibility(View.VISIBLE);
            holder.translationTv.setText(msgInfo.getTranslationTxt());
        }
        // System messages, and messages without user info, hide the avatar. Otherwise the avatar
        // is cropped to fill and then to a circle, with a placeholder shown while it loads.
        if (!msgInfo.isSystemMsg() && msgInfo.getUserInfo() != null) {
            holder.avatarIv.setVisibility(View.VISIBLE);
            RequestOptions requestOptions = new RequestOptions()
                    .placeholder(R.drawable.svg_man_avatar_nor)
                    .transform(new CenterCrop(), new CircleCrop());
            Glide.with(App.mContext)
                    .load(msgInfo.getUserInfo().getAvatar())
                    .apply(requestOptions)
                    .into(holder.avatarIv);
        } else {
            holder.avatarIv.setVisibility(View.GONE);
        }
        return convertView;
    }


    static class ViewHolder {
        private View itemView;
        private View splitLineView;
        private TextView originalTv;
        private ImageView avatarIv;
        private TextView translationTv;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
            originalTv = itemView.findViewById(R.id.video_msg_item_original_tv);
            avatarIv = itemView.findViewById(R.id.video_msg_item_user_avatar_iv);
            translationTv = itemView.findViewById(R.id.video_msg_item_translation_tv);
            splitLineView = itemView.findViewById(R.id.video_msg_item_split_line_view);
        }
    }
}
