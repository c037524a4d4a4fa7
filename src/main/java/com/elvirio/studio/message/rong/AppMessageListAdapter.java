/*
 * Recolors text-message bubbles in the chat list by direction, after the kit's default binding has
 * run: outgoing text white, any other direction black.
 */
package com.elvirio.studio.message.rong;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.adapter.MessageListAdapter;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

public class AppMessageListAdapter extends MessageListAdapter {

    public AppMessageListAdapter(Context context) {
        super(context);
    }

    //重写bindView()，来显示你设置的view

    @Override
    protected void bindView(View v, int position, UIMessage data) {
        // The library's own binding runs first, so the color set below is applied on top of it and
        // is not overwritten.
        super.bindView(v, position, data);
        //获取消息实体对象
        if (data != null && data.getContent().getClass().isAssignableFrom(TextMessage.class)) {
            //拿到布局文件中的 TextView，按消息方向设置文字颜色
            TextView textView = v.findViewById(android.R.id.text1);
            // Items whose layout has no view with android.R.id.text1 are left as the library bound
            // them.
            if (textView != null) {
                // Only SEND counts as outgoing; received messages, and any other direction value,
                // take the else branch and turn black.
                if (data.getMessageDirection() == Message.MessageDirection.SEND) {
                    textView.setTextColor(Color.WHITE);
                } else {
                    textView.setTextColor(Color.BLACK);
                }


            }
        }
    }
}
