/*
 * Draws custom messages in the chat list and builds their one-line summaries. newView inflates the
 * bubble and stores a ViewHolder in its tag; bindView reads that tag, resets the optional sections
 * and colors the bubble by sender. It then fills the bubble by customType: 3 shows a liked-you
 * line built from a JSON title, 4 shows original and translated text, 5 shows a gift image, and
 * other values show no text. getContentSummary parses the same content to produce the preview
 * text.
 */
package com.elvirio.studio.library.rong;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvirio.studio.library.R;
import com.elvirio.studio.library.application.App;
import com.elvirio.studio.library.manager.AppUserManager;
import com.elvirio.studio.library.utils.UIHelper;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;

/**
 * 自定义消息item
 */
@ProviderTag(messageContent = CustomizeMessage.class)
public class CustomizeMessageItemProvider extends IContainerItemProvider.MessageProvider<CustomizeMessage> {

    @Override
    public void bindView(View v, int position, CustomizeMessage content, final UIMessage message) {
        // Works only on views created by newView, whose tag holds the ViewHolder.
        ViewHolder holder = (ViewHolder) v.getTag();

        // Views are reused between rows, so the gift, content and translation sections are reset
        // before each bind; otherwise a previous row's layout would carry over into this one.
        holder.getGiftView().setVisibility(View.GONE);
        holder.getContentTv().setVisibility(View.VISIBLE);

        String userId = AppUserManager.Instance().getUserId();
        holder.getTranslationView().setVisibility(View.GONE);

        // A message counts as mine when its sender id equals the logged-in user id; mine gets the
        // right bubble with white text, others the left bubble with black text.
        boolean isMine = message.getMessage().getSenderUserId().equals(userId);
        holder.getContentTv().setTextColor(isMine ? Color.WHITE : Color.BLACK);
        holder.getTranslationTv().setTextColor(!isMine ? Color.BLACK : Color.WHITE);
        v.setBackgroundResource(isMine ? R.drawable.rc_ic_bubble_right : R.drawable.rc_ic_bubble_left);

        try {
            if (content.getCustomType() == 3) {
                // For type 3 the content string is itself JSON, such as {"title":"X"}, parsed into
                // the nested MessageContent class below rather than the IM library's class of that
                // name; the title fills the HTML string resource.
                MessageContent msgContent = new Gson().fromJson(content.getContent(), MessageContent.class);
                holder.getContentTv().setText(Html.fromHtml(UIHelper.getString(R.string.lab_has_liked_you, msgContent.getTitle())));
            } else if (content.getCustomType() == 4) {
                // For type 4 the content holds originalTxt and translationTxt; the original goes
                // in the main text and the translation in the extra section, which is made visible
                // only here.
                MessageTranslation msgTranslation = new Gson().fromJson(content.getContent(), MessageTranslation.class);
                holder.getTranslationTv().setText(msgTranslation.getTranslationTxt());

                holder.getContentTv().setText(msgTranslation.getOriginalTxt());

                holder.getTranslationView().setVisibility(View.VISIBLE);
            } else if (content.getCustomType() == 5) {
                // For type 5 the content is the gift image source loaded with Glide, with a
                // placeholder shown until it loads; the badge image depends on the sender side,
                // and the text line is hidden.
                RequestOptions options = new RequestOptions()
                        .placeholder(R.mipmap.icon_default_gift)
                        .transform(new CenterCrop());
                Glide.with(App.mContext).load(content.getContent()).apply(options).into(holder.getGiftIconIv());
                int resNum = isMine ? R.mipmap.message_gift_2 : R.mipmap.message_gift_1;
                holder.getGiftNumIv().setImageResource(resNum);
                holder.getGiftView().setVisibility(View.VISIBLE);

                holder.getContentTv().setVisibility(View.GONE);
            } else {
                holder.getContentTv().setVisibility(View.GONE);
            }
        } catch (Exception e) {
            UIHelper.log("自定义消息格式有问题：" + e.getMessage());
            holder.getContentTv().setVisibility(View.GONE);
        }
    }

    @Override
    public Spannable getContentSummary(CustomizeMessage customizeMessage) {
        // Parses content the same way bindView does; type 4 previews only the original text, and
        // unknown types or parse failures fall through to the generic unknown-message string.
        try {
            if (customizeMessage.getCustomType() == 3) {
                MessageContent msgContent = new Gson().fromJson(customizeMessage.getContent(), MessageContent.class);
                return new SpannableString(Html.fromHtml(UIHelper.getString(R.string.lab_has_liked_you, msgContent.getTitle())));
            } else if (customizeMessage.getCustomType() == 4) {
                MessageTranslation msgTranslation = new Gson().fromJson(customizeMessage.getContent(), MessageTranslation.class);
                return new SpannableString(msgTranslation.getOriginalTxt());
            } else if (customizeMessage.getCustomType() == 5) {
                return new SpannableString(UIHelper.getString(R.string.lab_receive_a_gift));
            }
        } catch (Exception e) {
            UIHelper.log("自定义消息格式有问题：" + e.getMessage());
        }
        return new SpannableString(UIHelper.getString(R.string.rc_message_unknown));
    }

    @Override
    public View newView(Context context, ViewGroup group) {
        // Inflated without a parent, so layout params from the list container are not applied at
        // inflation.
        View view = LayoutInflater.from(context).inflate(R.layout.rc_item_customize_message, null);

        ViewHolder holder = new ViewHolder(view);
        view.setTag(holder);

        return view;
    }

    /**
     * Tapping a custom message does nothing.
     */
    @Override
    public void onItemClick(View view, int i, CustomizeMessage message, UIMessage uiMessage) {

    }

    /**
     * Caches the six views that bindView touches, so the lookups happen once per inflated row.
     */
    protected static class ViewHolder {

        View translationView, giftView;
        TextView translationTv, contentTv;
        ImageView giftIconIv, giftNumIv;

        public ViewHolder(View view) {
            this.translationView = view.findViewById(R.id.rc_item_customize_translation_layout);
            this.translationTv = view.findViewById(R.id.rc_item_customize_translation_tv);
            this.giftIconIv = view.findViewById(R.id.rc_item_customize_gift_icon_iv);
            this.giftNumIv = view.findViewById(R.id.rc_item_customize_gift_num_iv);
            this.giftView = view.findViewById(R.id.rc_item_customize_gift_layout);
            this.contentTv = view.findViewById(R.id.rc_item_customize_content_tv);
        }

        public TextView getContentTv() {
            return contentTv;
        }

        public View getGiftView() {
            return giftView;
        }

        public ImageView getGiftIconIv() {
            return giftIconIv;
        }

        public ImageView getGiftNumIv() {
            return giftNumIv;
        }

        public View getTranslationView() {
            return translationView;
        }

        public TextView getTranslationTv() {
            return translationTv;
        }
    }

    public class MessageContent {

        String title;
        String desc;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getDesc() {
            return desc;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }
    }


    public class MessageTranslation {

        String originalTxt;
        String translationTxt;

        public String getOriginalTxt() {
            return originalTxt;
        }

        public void setOriginalTxt(String originalTxt) {
            this.originalTxt = originalTxt;
        }

        public String getTranslationTxt() {
            return translationTxt;
        }

        public void setTranslationTxt(String translationTxt) {
            this.translationTxt = translationTxt;
        }
    }


}
