/*
 * Shows a Rong IM short-video message in the chat list as a single text line with its duration,
 * gives the conversation list one fixed summary text, and opens the video player through ARouter
 * when the row is tapped. The kit makes the row with newView and then fills it with bindView.
 */
package com.elvirio.studio.library.rong;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvirio.studio.library.R;
import com.elvirio.studio.library.utils.UIHelper;
import com.alibaba.android.arouter.launcher.ARouter;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.message.SightMessage;

/**
 * 小视频消息item: the video's length; a tap plays it in VideoPlayActivity.
 */
@ProviderTag(messageContent = SightMessage.class)
public class SightMessageItemProvider extends IContainerItemProvider.MessageProvider<SightMessage> {

    @Override
    public View newView(Context context, ViewGroup group) {
        // The bare TextView is the whole row, and bindView casts the view back to TextView, so the
        // two methods must change together.
        return new TextView(context);
    }

    @Override
    public void bindView(View v, int position, SightMessage content, UIMessage message) {
        ((TextView) v).setText(UIHelper.getString(R.string.rc_message_content_sight_fmt, content.getDuration()));
    }

    @Override
    public Spannable getContentSummary(SightMessage data) {
        // The summary does not depend on the message, so every short-video message shows the same
        // text.
        return new SpannableString(UIHelper.getString(R.string.rc_message_content_sight));
    }

    @Override
    public void onItemClick(View view, int position, SightMessage content, UIMessage message) {
        // The local copy's URI goes as text under "videoUri". The route string must match the path
        // the player screen is registered under, or ARouter finds nothing to open.
        ARouter.getInstance().build("/lib/VideoPlayActivity")
                .withString("videoUri", content.getLocalPath().toString())
                .navigation();
    }
}
