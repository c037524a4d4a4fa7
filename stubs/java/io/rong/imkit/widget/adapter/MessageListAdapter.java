// Stand-in for the RongCloud IM SDK (not obtainable here): MessageListAdapter shows a
// conversation's messages. Each row is built in code: the sender's name (from the user-info
// cache) above the view of the item provider registered for the content class, aligned to the
// sender's side. Clicks go to RongIM's ConversationClickListener first, then to the provider.
package io.rong.imkit.widget.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Rows are built in code with only a name line and the provider's view; the kit's adapter inflates
 * its own item layout, which also shows the sender's portrait and the message time.
 */
public class MessageListAdapter extends BaseAdapter {

    private final Context context;
    private final List<UIMessage> messages = new ArrayList<>();

    public MessageListAdapter(Context context) {
        this.context = context;
    }

    /** A row: the sender's name above a holder for the provider's view. */
    private static final class MessageRow extends LinearLayout {
        final TextView nameView;
        final FrameLayout holder;
        View contentView;
        IContainerItemProvider.MessageProvider<MessageContent> provider;

        MessageRow(Context context) {
            super(context);
            setOrientation(VERTICAL);
            int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, context.getResources().getDisplayMetrics());
            setPadding(pad * 2, pad, pad * 2, pad);
            nameView = new TextView(context);
            nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            addView(nameView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            holder = new FrameLayout(context);
            addView(holder, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
    }

    private static IContainerItemProvider.MessageProvider<MessageContent> providerOf(UIMessage data) {
        MessageContent content = data == null ? null : data.getContent();
        return content == null ? null : RongContext.getInstance().getMessageTemplate(content.getClass());
    }

    private static ProviderTag tagOf(IContainerItemProvider.MessageProvider<MessageContent> provider) {
        return provider == null ? null : provider.getClass().getAnnotation(ProviderTag.class);
    }

    /** Adds a message at the end, unless its template hides that type. */
    public void add(UIMessage message) {
        ProviderTag tag = tagOf(providerOf(message));
        if (message != null && (tag == null || !tag.hide())) {
            messages.add(message);
        }
    }

    public void addCollection(Collection<UIMessage> collection) {
        for (UIMessage message : collection) {
            add(message);
        }
    }

    public void removeAll() {
        messages.clear();
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public UIMessage getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return messages.get(position).getMessage().getMessageId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        UIMessage data = getItem(position);
        View view = convertView;
        if (!(view instanceof MessageRow) || ((MessageRow) view).provider != providerOf(data)) {
            view = newView(context, position, parent);
        }
        bindView(view, position, data);
        return view;
    }

    /** Makes the row for the message at position, with its provider's view inside. */
    protected View newView(Context context, int position, ViewGroup group) {
        MessageRow row = new MessageRow(context);
        row.provider = providerOf(getItem(position));
        if (row.provider != null) {
            row.contentView = row.provider.newView(context, row.holder);
        } else {
            row.contentView = new TextView(context);
        }
        row.holder.addView(row.contentView);
        return row;
    }

    /** Binds the row: name, side, then the provider's own binding and the click handlers. */
    protected void bindView(final View v, final int position, final UIMessage data) {
        if (!(v instanceof MessageRow) || data == null) {
            return;
        }
        final MessageRow row = (MessageRow) v;
        final Message message = data.getMessage();
        final MessageContent content = data.getContent();
        ProviderTag tag = tagOf(row.provider);

        final UserInfo sender = RongContext.getInstance().getUserInfo(message.getSenderUserId());
        row.nameView.setVisibility(tag == null || tag.showPortrait() ? View.VISIBLE : View.GONE);
        row.nameView.setText(sender != null && sender.getName() != null ? sender.getName() : message.getSenderUserId());
        // With no portrait view in this stub, the name line receives onUserPortraitClick and
        // onUserPortraitLongClick; in the kit these go to the portrait image.
        row.nameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RongIM.ConversationClickListener listener = RongContext.getInstance().getConversationClickListener();
                if (listener != null) {
                    listener.onUserPortraitClick(view.getContext(), message.getConversationType(),
                            sender != null ? sender : new UserInfo(message.getSenderUserId(), null, null), message.getTargetId());
                }
            }
        });
        row.nameView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                RongIM.ConversationClickListener listener = RongContext.getInstance().getConversationClickListener();
                return listener != null && listener.onUserPortraitLongClick(view.getContext(), message.getConversationType(),
                        sender != null ? sender : new UserInfo(message.getSenderUserId(), null, null), message.getTargetId());
            }
        });

        int gravity;
        if (tag != null && tag.centerInHorizontal()) {
            gravity = Gravity.CENTER_HORIZONTAL;
        } else {
            gravity = message.getMessageDirection() == Message.MessageDirection.SEND ? Gravity.END : Gravity.START;
        }
        row.setGravity(gravity);

        if (row.provider != null) {
            row.provider.bindView(row.contentView, position, content, data);
        } else if (row.contentView instanceof TextView) {
            ((TextView) row.contentView).setText("[" + message.getObjectName() + "]");
        }

        row.contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RongIM.ConversationClickListener listener = RongContext.getInstance().getConversationClickListener();
                if (listener != null && listener.onMessageClick(view.getContext(), view, message)) {
                    return;
                }
                if (row.provider != null) {
                    row.provider.onItemClick(view, position, content, data);
                }
            }
        });
        row.contentView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                RongIM.ConversationClickListener listener = RongContext.getInstance().getConversationClickListener();
                return listener != null && listener.onMessageLongClick(view.getContext(), view, message);
            }
        });
    }
}
