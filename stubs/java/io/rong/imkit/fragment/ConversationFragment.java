// Stand-in for the RongCloud IM SDK (not obtainable here): ConversationFragment shows one
// conversation's messages (a ListView fed by the in-process store, built in code), read from the
// host activity's rong://<package>/conversation/<type>?targetId=... data. It clears the
// conversation's unread count while shown, binds the RongExtension found in the host's views to
// the conversation, and passes plugin results and permission results back to it.
package io.rong.imkit.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongExtension;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.adapter.MessageListAdapter;
import io.rong.imlib.InProcessIMStore;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Builds its unread banner and message list in code. On start it binds the conversation, and on
 * resume and on every store change it rereads that whole conversation from the in-process store
 * and refills the adapter. The RongCloud kit's fragment does otherwise: it inflates its own layout
 * and loads history from RongIMClient in pages as the user scrolls up.
 */
public class ConversationFragment extends Fragment {

    private ListView listView;
    private TextView banner;
    private MessageListAdapter adapter;
    private Conversation.ConversationType conversationType;
    private String targetId;
    private RongExtension extension;
    private int shownCount;
    private boolean resumed;

    private final Runnable storeObserver = new Runnable() {
        @Override
        public void run() {
            refresh();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);

        banner = new TextView(context);
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, context.getResources().getDisplayMetrics());
        banner.setPadding(pad, pad, pad, pad);
        banner.setGravity(Gravity.CENTER);
        banner.setVisibility(View.GONE);
        root.addView(banner, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        listView = new ListView(context);
        listView.setDivider(null);
        listView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_NORMAL);
        adapter = onResolveAdapter(context);
        listView.setAdapter(adapter);
        root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        return root;
    }

    /** The adapter of the message list; subclasses may return their own. */
    public MessageListAdapter onResolveAdapter(Context context) {
        return new MessageListAdapter(context);
    }

    /** Shows or hides the given input board (the stand-in has no public-service menu to swap in). */
    public void onSwitchToggleClick(View v, ViewGroup container) {
        if (container != null) {
            container.setVisibility(container.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        }
    }

    public Conversation.ConversationType getConversationType() {
        return conversationType;
    }

    public String getTargetId() {
        return targetId;
    }

    private void resolveConversation() {
        Activity activity = getActivity();
        Uri uri = activity == null || activity.getIntent() == null ? null : activity.getIntent().getData();
        if (uri == null || uri.getLastPathSegment() == null) {
            return;
        }
        try {
            conversationType = Conversation.ConversationType.valueOf(uri.getLastPathSegment().toUpperCase(Locale.US));
        } catch (IllegalArgumentException e) {
            conversationType = null;
        }
        targetId = uri.getQueryParameter("targetId");
    }

    private static RongExtension findExtension(View view) {
        if (view instanceof RongExtension) {
            return (RongExtension) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                RongExtension found = findExtension(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void bindExtension() {
        RongExtension found = findExtension(getView());
        if (found == null && getActivity() != null && getActivity().getWindow() != null) {
            found = findExtension(getActivity().getWindow().getDecorView());
        }
        extension = found;
        if (extension != null) {
            extension.setFragment(this);
            extension.setConversation(conversationType, targetId);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        resolveConversation();
        bindExtension();
    }

    @Override
    public void onResume() {
        super.onResume();
        resolveConversation();
        String owner = RongIMClient.getInstance().getCurrentUserId();
        Conversation conversation = owner == null || conversationType == null ? null
                : InProcessIMStore.getInstance().getConversation(owner, conversationType, targetId);
        resumed = true;
        shownCount = 0;
        refresh();
        final int unread = conversation == null ? 0 : conversation.getUnreadMessageCount();
        if (unread > 0 && RongContext.getInstance().isUnreadMessageIconEnabled()) {
            showBanner(unread + " unread message" + (unread == 1 ? "" : "s"), Math.max(0, adapter.getCount() - unread));
        }
        InProcessIMStore.getInstance().addObserver(storeObserver);
    }

    @Override
    public void onPause() {
        resumed = false;
        InProcessIMStore.getInstance().removeObserver(storeObserver);
        super.onPause();
    }

    private void showBanner(String text, final int position) {
        banner.setText(text);
        banner.setVisibility(View.VISIBLE);
        banner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                banner.setVisibility(View.GONE);
                listView.setSelection(position);
            }
        });
    }

    /** Reloads the messages from the store; a new message while scrolled up shows the banner. */
    private void refresh() {
        if (adapter == null) {
            return;
        }
        String owner = RongIMClient.getInstance().getCurrentUserId();
        List<UIMessage> items = new ArrayList<>();
        if (owner != null && conversationType != null && targetId != null) {
            for (Message message : InProcessIMStore.getInstance().getMessages(owner, conversationType, targetId)) {
                items.add(UIMessage.obtain(message));
            }
        }
        int last = listView.getLastVisiblePosition();
        boolean scrolledUp = last >= 0 && last < shownCount - 1;
        int before = shownCount;
        adapter.removeAll();
        adapter.addCollection(items);
        adapter.notifyDataSetChanged();
        shownCount = adapter.getCount();
        if (shownCount > before && before > 0) {
            if (scrolledUp && RongContext.getInstance().isNewComingMessageIconEnabled()) {
                int added = shownCount - before;
                showBanner(added + " new message" + (added == 1 ? "" : "s"), shownCount - 1);
            } else {
                listView.setSelection(shownCount - 1);
            }
        } else if (before == 0 && shownCount > 0) {
            listView.setSelection(shownCount - 1);
        }
        if (resumed && owner != null && conversationType != null && targetId != null) {
            InProcessIMStore.getInstance().clearUnread(owner, conversationType, targetId);
        }
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (extension == null || !extension.onActivityPluginResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (extension == null || !extension.onRequestPermissionResult(requestCode, permissions, grantResults)) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
