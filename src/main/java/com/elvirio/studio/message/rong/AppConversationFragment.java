/*
 * Conversation screen built on the messaging kit's fragment; it supplies AppMessageListAdapter for
 * the message list, and its toggle-click override only defers to the parent.
 */
package com.elvirio.studio.message.rong;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import io.rong.imkit.fragment.ConversationFragment;
import io.rong.imkit.widget.adapter.MessageListAdapter;

public class AppConversationFragment extends ConversationFragment {


    @Override
    public void onSwitchToggleClick(View v, ViewGroup container) {
        super.onSwitchToggleClick(v, container);
    }

    @Override
    public MessageListAdapter onResolveAdapter(Context context) {
        return new AppMessageListAdapter(context);
    }
}
