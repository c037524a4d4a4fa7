/*
 * Renders RongCloud image messages in a chat list. newView builds one square, cropped ImageView
 * per item, bindView loads the picture into it, and a tap hands the whole message to
 * PictureViewActivity.
 */
package com.elvirio.studio.library.rong;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.elvirio.studio.library.R;
import com.elvirio.studio.library.activity.PictureViewActivity;
import com.elvirio.studio.library.utils.UIHelper;
import com.bumptech.glide.Glide;

import io.rong.imkit.activity.PicturePagerActivity;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.message.ImageMessage;

/**
 * 图片消息item: the picture's thumbnail; a tap opens it full screen in PictureViewActivity.
 */
@ProviderTag(messageContent = ImageMessage.class)
public class ImageMessageItemProvider extends IContainerItemProvider.MessageProvider<ImageMessage> {

    @Override
    public View newView(Context context, ViewGroup group) {
        ImageView imageView = new ImageView(context);
        // Width and height share one dimension, so every thumbnail fills the same square, cropped
        // to fit.
        int size = UIHelper.getDimensionPixelOffset(R.dimen.rc_image_message_size);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(size, size));
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return imageView;
    }

    @Override
    public void bindView(View v, int position, ImageMessage content, UIMessage message) {
        // Prefers the thumbnail URI and falls back to the full media URL when it is null; the
        // placeholder shows while loading.
        Glide.with(v.getContext()).load(content.getThumUri() != null ? content.getThumUri() : content.getMediaUrl())
                .placeholder(R.mipmap.default_pic_img)
                .into((ImageView) v);
    }

    @Override
    public Spannable getContentSummary(ImageMessage data) {
        // A fixed localized text, the same for every image, stands in for the picture wherever a
        // text summary is shown.
        return new SpannableString(UIHelper.getString(R.string.rc_message_content_image));
    }

    @Override
    public void onItemClick(View view, int position, ImageMessage content, UIMessage message) {
        Intent intent = new Intent(view.getContext(), PictureViewActivity.class);
        // The message goes under RongCloud's own extra key, which the opened activity must read by
        // the same key.
        intent.putExtra(PicturePagerActivity.EXTRA_MESSAGE, message.getMessage());
        view.getContext().startActivity(intent);
    }
}
