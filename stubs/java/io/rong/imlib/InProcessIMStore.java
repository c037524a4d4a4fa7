// Stand-in for the RongCloud IM SDK (not obtainable here), playing the part of RongCloud's
// server: the process-wide message store. Each user has their own conversations (keyed by
// conversation type + target id) holding messages, the unread count and the pinned flag. A
// message sent by A to B is stored in A's conversation (type, B) as SEND and in B's conversation
// (type, A) as RECEIVE, then handed to B's receive listener if B is online in this process, or
// kept for B's next connect (delivered then with offline = true).
//
// The app's own client goes online through RongIMClient.connect. Anything else in the same
// process (a test, the server stand-in) can act as a second user with setOnline(userId, listener)
// and send(userId, message). Listeners and observers are called on the main thread.
package io.rong.imlib;

import android.os.Handler;
import android.os.Looper;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class InProcessIMStore {

    private static final InProcessIMStore INSTANCE = new InProcessIMStore();

    private static final class Record {
        final Conversation.ConversationType type;
        final String targetId;
        final List<Message> messages = new ArrayList<>();
        Message latest;
        int unread;
        boolean top;
        boolean listed;

        Record(Conversation.ConversationType type, String targetId) {
            this.type = type;
            this.targetId = targetId;
        }
    }

    private final Map<String, Map<String, Record>> conversations = new HashMap<>();
    private final Map<String, RongIMClient.OnReceiveMessageWrapperListener> online = new HashMap<>();
    private final Map<String, List<Message>> pending = new HashMap<>();
    private final List<Runnable> observers = new CopyOnWriteArrayList<>();
    private int lastMessageId;
    private long lastSentTime;
    private Handler mainHandler;

    private InProcessIMStore() {
    }

    public static InProcessIMStore getInstance() {
        return INSTANCE;
    }

    private static String key(Conversation.ConversationType type, String targetId) {
        return type.name() + "/" + targetId;
    }

    private Record record(String owner, Conversation.ConversationType type, String targetId, boolean create) {
        Map<String, Record> map = conversations.get(owner);
        if (map == null) {
            if (!create) {
                return null;
            }
            map = new LinkedHashMap<>();
            conversations.put(owner, map);
        }
        Record r = map.get(key(type, targetId));
        if (r == null && create) {
            r = new Record(type, targetId);
            map.put(key(type, targetId), r);
        }
        return r;
    }

    // ---- presence ----

    /**
     * Puts a user online in this process: messages for them go to the listener from now on, and
     * those that came while they were offline are handed over first.
     */
    public void setOnline(String userId, RongIMClient.OnReceiveMessageWrapperListener listener) {
        List<Message> waiting;
        synchronized (this) {
            online.put(userId, listener);
            waiting = pending.remove(userId);
        }
        if (waiting != null) {
            for (int i = 0; i < waiting.size(); i++) {
                deliver(listener, waiting.get(i), waiting.size() - 1 - i, true);
            }
        }
    }

    public synchronized void setOffline(String userId) {
        online.remove(userId);
    }

    public synchronized boolean isOnline(String userId) {
        return online.containsKey(userId);
    }

    // ---- messages ----

    /**
     * Sends a message from senderUserId to message.getTargetId(). The message gets an id, the
     * sender, SEND direction and the time; the receiver gets a copy (RECEIVE direction, target =
     * sender). Returns the sender's message.
     */
    public Message send(String senderUserId, Message message) {
        int flag = RongIMClient.flagOf(message.getContent());
        boolean persisted = (flag & MessageTag.ISPERSISTED) != 0;
        boolean counted = (flag & MessageTag.ISCOUNTED) == MessageTag.ISCOUNTED;
        String receiverId = message.getTargetId();
        Conversation.ConversationType type = message.getConversationType();
        Message copy = null;
        RongIMClient.OnReceiveMessageWrapperListener listener = null;
        synchronized (this) {
            long now = Math.max(System.currentTimeMillis(), lastSentTime + 1);
            lastSentTime = now;
            message.setMessageId(++lastMessageId);
            message.setSenderUserId(senderUserId);
            message.setMessageDirection(Message.MessageDirection.SEND);
            message.setSentTime(now);
            Record mine = record(senderUserId, type, receiverId, true);
            mine.listed = true;
            if (persisted) {
                mine.messages.add(message);
                mine.latest = message;
            }
            if (!receiverId.equals(senderUserId)) {
                copy = Message.obtain(senderUserId, type, RongIMClient.transfer(message.getContent()));
                copy.setMessageId(++lastMessageId);
                copy.setSenderUserId(senderUserId);
                copy.setMessageDirection(Message.MessageDirection.RECEIVE);
                copy.setSentTime(now);
                Record theirs = record(receiverId, type, senderUserId, true);
                theirs.listed = true;
                if (persisted) {
                    theirs.messages.add(copy);
                    theirs.latest = copy;
                }
                if (counted) {
                    theirs.unread++;
                }
                listener = online.get(receiverId);
                if (listener == null) {
                    List<Message> queue = pending.get(receiverId);
                    if (queue == null) {
                        queue = new ArrayList<>();
                        pending.put(receiverId, queue);
                    }
                    queue.add(copy);
                }
            }
        }
        if (listener != null) {
            deliver(listener, copy, 0, false);
        }
        notifyChanged();
        return message;
    }

    private void deliver(final RongIMClient.OnReceiveMessageWrapperListener listener, final Message message,
                         final int left, final boolean offline) {
        post(new Runnable() {
            @Override
            public void run() {
                listener.onReceived(message, left, false, offline);
            }
        });
    }

    /** The stored messages of one of owner's conversations, oldest first. */
    public synchronized List<Message> getMessages(String owner, Conversation.ConversationType type, String targetId) {
        Record r = owner == null ? null : record(owner, type, targetId, false);
        return r == null ? new ArrayList<Message>() : new ArrayList<>(r.messages);
    }

    // ---- conversations ----

    private static Conversation snapshot(Record r) {
        Conversation c = new Conversation();
        c.setConversationType(r.type);
        c.setTargetId(r.targetId);
        c.setTop(r.top);
        c.setUnreadMessageCount(r.unread);
        if (r.latest != null) {
            c.setLatestMessage(r.latest.getContent());
            c.setSenderUserId(r.latest.getSenderUserId());
            c.setSentTime(r.latest.getSentTime());
        }
        return c;
    }

    /** owner's listed conversations: pinned ones first, then the most recent first. */
    public synchronized List<Conversation> getConversations(String owner) {
        List<Conversation> list = new ArrayList<>();
        Map<String, Record> map = owner == null ? null : conversations.get(owner);
        if (map != null) {
            for (Record r : map.values()) {
                if (r.listed) {
                    list.add(snapshot(r));
                }
            }
        }
        Collections.sort(list, new Comparator<Conversation>() {
            @Override
            public int compare(Conversation a, Conversation b) {
                if (a.isTop() != b.isTop()) {
                    return a.isTop() ? -1 : 1;
                }
                return Long.compare(b.getSentTime(), a.getSentTime());
            }
        });
        return list;
    }

    public synchronized Conversation getConversation(String owner, Conversation.ConversationType type, String targetId) {
        Record r = owner == null ? null : record(owner, type, targetId, false);
        return r == null || !r.listed ? null : snapshot(r);
    }

    /** Pins or unpins a conversation, creating it (empty) when it does not exist yet. */
    public boolean setConversationToTop(String owner, Conversation.ConversationType type, String targetId, boolean top) {
        synchronized (this) {
            Record r = record(owner, type, targetId, true);
            r.top = top;
            r.listed = true;
        }
        notifyChanged();
        return true;
    }

    /** Takes a conversation off the list; its messages stay, and a new message lists it again. */
    public boolean removeConversation(String owner, Conversation.ConversationType type, String targetId) {
        boolean removed;
        synchronized (this) {
            Record r = record(owner, type, targetId, false);
            removed = r != null && r.listed;
            if (r != null) {
                r.listed = false;
                r.top = false;
                r.unread = 0;
            }
        }
        notifyChanged();
        return removed;
    }

    public void clearUnread(String owner, Conversation.ConversationType type, String targetId) {
        boolean changed;
        synchronized (this) {
            Record r = owner == null ? null : record(owner, type, targetId, false);
            changed = r != null && r.unread != 0;
            if (changed) {
                r.unread = 0;
            }
        }
        if (changed) {
            notifyChanged();
        }
    }

    // ---- observers ----

    /** Runs on the main thread after any change to the stored conversations. */
    public void addObserver(Runnable observer) {
        observers.add(observer);
    }

    public void removeObserver(Runnable observer) {
        observers.remove(observer);
    }

    public void notifyChanged() {
        if (observers.isEmpty()) {
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                for (Runnable observer : observers) {
                    observer.run();
                }
            }
        });
    }

    /** Forgets every conversation, presence, pending delivery and observer (for tests). */
    public synchronized void reset() {
        conversations.clear();
        online.clear();
        pending.clear();
        observers.clear();
    }

    private synchronized void post(Runnable runnable) {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        mainHandler.post(runnable);
    }
}
