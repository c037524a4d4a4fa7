// Stand-in for the RongCloud IM SDK (not obtainable here): TextMessageItemProvider is the kit's
// built-in template for TextMessage: a TextView with id android.R.id.text1 holding the text, on
// the kit's bubble (rc_ic_bubble_right for a sent message, rc_ic_bubble_left for a received one).
package io.rong.imkit.widget.provider;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

@ProviderTag(messageContent = TextMessage.class)
public class TextMessageItemProvider extends IContainerItemProvider.MessageProvider<TextMessage> {

    @Override
    public View newView(Context context, ViewGroup group) {
        TextView textView = new TextView(context);
        textView.setId(android.R.id.text1);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, context.getResources().getDisplayMetrics());
        textView.setPadding(pad, pad, pad, pad);
        return textView;
    }

    @Override
    public void bindView(View v, int position, TextMessage content, UIMessage message) {
        ((TextView) v).setText(content.getContent());
        boolean sent = message.getMessageDirection() == Message.MessageDirection.SEND;
        int bubble = v.getResources().getIdentifier(sent ? "rc_ic_bubble_right" : "rc_ic_bubble_left",
                "drawable", v.getContext().getPackageName());
        if (bubble != 0) {
            v.setBackgroundResource(bubble);
        }
    }

    @Override
    public Spannable getContentSummary(TextMessage data) {
        return new SpannableString(data.getContent() == null ? "" : data.getContent());
    }

    @Override
    public void onItemClick(View view, int position, TextMessage content, UIMessage message) {
    }
}
