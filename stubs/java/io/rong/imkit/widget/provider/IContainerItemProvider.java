// Stand-in for the RongCloud IM SDK (not obtainable here): IContainerItemProvider makes the view
// of one item of a kit list; MessageProvider is the base of the message item providers that the
// app registers with RongIM.registerMessageTemplate, one per content class (see ProviderTag).
package io.rong.imkit.widget.provider;

import android.content.Context;
import android.text.Spannable;
import android.view.View;
import android.view.ViewGroup;

import io.rong.imkit.model.UIMessage;
import io.rong.imlib.model.MessageContent;

public interface IContainerItemProvider<T> {

    View newView(Context context, ViewGroup group);

    abstract class MessageProvider<K extends MessageContent> implements IContainerItemProvider<UIMessage> {

        @Override
        public abstract View newView(Context context, ViewGroup group);

        /** Fills a view made by newView for the message at position. */
        public abstract void bindView(View v, int position, K content, UIMessage message);

        /** The one-line text the conversation list shows for a last message of this type. */
        public abstract Spannable getContentSummary(K data);

        public abstract void onItemClick(View view, int position, K content, UIMessage message);
    }
}
