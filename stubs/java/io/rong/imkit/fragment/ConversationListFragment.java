// Stand-in for the RongCloud IM SDK (not obtainable here): ConversationListFragment lists the
// connected user's conversations from the in-process store (a ListView built in code: title,
// last message summary, unread count; pinned ones first), limited to the conversation types
// named as query parameters of the URI given to setUri. Clicks go to RongIM's
// ConversationListBehaviorListener; when it does not handle a click, the conversation is opened
// with rong://<package>/conversation/<type>?targetId=...&title=...
package io.rong.imkit.fragment;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.model.UIConversation;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.InProcessIMStore;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * On each resume and store change it clears the rows and rebuilds them from the in-process store,
 * not from RongIMClient's conversation list as the RongCloud kit does. Rows are plain two-line
 * views.
 */
public class ConversationListFragment extends Fragment {

    private static final String TAG = "ConversationList";

    private final Set<Conversation.ConversationType> types = new HashSet<>();
    private final List<UIConversation> items = new ArrayList<>();
    private ListView listView;
    private final BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public UIConversation getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Row row = convertView instanceof Row ? (Row) convertView : new Row(parent.getContext());
            UIConversation item = getItem(position);
            int unread = item.getUnReadMessageCount();
            row.title.setText(unread > 0 ? item.getUIConversationTitle() + " (" + unread + ")" : item.getUIConversationTitle());
            row.summary.setText(item.getConversationContent());
            return row;
        }
    };

    private final Runnable storeObserver = new Runnable() {
        @Override
        public void run() {
            refresh();
        }
    };

    private static final class Row extends LinearLayout {
        final TextView title;
        final TextView summary;

        Row(Context context) {
            super(context);
            setOrientation(VERTICAL);
            int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, context.getResources().getDisplayMetrics());
            setPadding(pad, pad, pad, pad);
            title = new TextView(context);
            title.setId(android.R.id.text1);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            summary = new TextView(context);
            summary.setId(android.R.id.text2);
            summary.setSingleLine(true);
            addView(title);
            addView(summary);
        }
    }

    /** Takes the conversation types to list from the URI's query parameter names. */
    public void setUri(Uri uri) {
        types.clear();
        if (uri != null) {
            // Only the names of the query parameters count here. Their values are ignored,
            // although in the RongCloud kit a value says whether that type's conversations are
            // aggregated into one row. So private=true and private=false both list private chats
            // one row per conversation.
            for (String name : uri.getQueryParameterNames()) {
                for (Conversation.ConversationType type : Conversation.ConversationType.values()) {
                    if (type.getName().equals(name)) {
                        types.add(type);
                    }
                }
            }
        }
        refresh();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        listView = new ListView(inflater.getContext());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                UIConversation item = items.get(position);
                RongIM.ConversationListBehaviorListener listener = RongContext.getInstance().getConversationListBehaviorListener();
                if (listener == null || !listener.onConversationClick(view.getContext(), view, item)) {
                    openConversation(view.getContext(), item);
                }
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                RongIM.ConversationListBehaviorListener listener = RongContext.getInstance().getConversationListBehaviorListener();
                return listener != null && listener.onConversationLongClick(view.getContext(), view, items.get(position));
            }
        });
        return listView;
    }

    private static void openConversation(Context context, UIConversation item) {
        Uri uri = Uri.parse("rong://" + context.getApplicationInfo().packageName).buildUpon()
                .appendPath("conversation")
                .appendPath(item.getConversationType().getName())
                .appendQueryParameter("targetId", item.getConversationTargetId())
                .appendQueryParameter("title", item.getUIConversationTitle())
                .build();
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "No activity for " + uri);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        InProcessIMStore.getInstance().addObserver(storeObserver);
        refresh();
    }

    @Override
    public void onPause() {
        InProcessIMStore.getInstance().removeObserver(storeObserver);
        super.onPause();
    }

    private static CharSequence summaryOf(MessageContent content) {
        if (content == null) {
            return "";
        }
        IContainerItemProvider.MessageProvider<MessageContent> provider =
                RongContext.getInstance().getMessageTemplate(content.getClass());
        if (provider == null) {
            return "";
        }
        Spannable summary = provider.getContentSummary(content);
        return summary == null ? "" : summary;
    }

    /** Reloads the list from the store for the connected user. */
    private void refresh() {
        items.clear();
        String owner = RongIMClient.getInstance().getCurrentUserId();
        if (owner != null) {
            for (Conversation conversation : InProcessIMStore.getInstance().getConversations(owner)) {
                if (!types.contains(conversation.getConversationType())) {
                    continue;
                }
                UserInfo info = RongContext.getInstance().getUserInfo(conversation.getTargetId());
                String title = info != null && info.getName() != null ? info.getName() : conversation.getTargetId();
                items.add(new UIConversation(conversation, title, summaryOf(conversation.getLatestMessage())));
            }
        }
        adapter.notifyDataSetChanged();
    }
}
