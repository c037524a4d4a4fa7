// Stand-in for Agora RTM 1.x (io.agora.rtm), which can't be had here: a channel shared by the
// clients of this process that joined the same channel id. A message sent in it is delivered as
// onMessageReceived(copy, member) to every other member's channel listener; joins and leaves are
// announced to the other members. If the same uid joins the same channel id again with a new
// channel object, the new object replaces the old one (which stops being a member).
package io.agora.rtm;

import static io.agora.rtm.RtmSwitchboard.LOCK;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class RtmChannel {
    final RtmClient client;
    private final String channelId;
    private final RtmChannelListener listener;
    /** The uid this object joined as, or null when not a member (guarded by LOCK). */
    private String memberId;

    RtmChannel(RtmClient client, String channelId, RtmChannelListener listener) {
        this.client = client;
        this.channelId = channelId;
        this.listener = listener;
    }

    public void join(ResultCallback<Void> callback) {
        List<RtmChannel> others;
        boolean newMember;
        String me;
        synchronized (LOCK) {
            me = client.userIdLocked();
            if (me == null) {
                RtmSwitchboard.fail(callback, RtmSwitchboard.JOIN_CHANNEL_ERR_USER_NOT_LOGGED_IN, "not logged in");
                return;
            }
            if (memberId != null) {
                RtmSwitchboard.fail(callback, RtmSwitchboard.JOIN_CHANNEL_ERR_ALREADY_JOINED, "already joined");
                return;
            }
            LinkedHashMap<String, RtmChannel> members =
                    RtmSwitchboard.CHANNELS.computeIfAbsent(channelId, k -> new LinkedHashMap<>());
            RtmChannel previous = members.put(me, this);
            if (previous != null) {
                previous.memberId = null;
            }
            newMember = previous == null;
            memberId = me;
            others = RtmSwitchboard.othersIn(channelId, this);
        }
        RtmSwitchboard.succeed(callback, null);
        if (newMember) {
            for (RtmChannel other : others) {
                RtmChannelMember member = new RtmChannelMember(me, channelId);
                RtmSwitchboard.post(() -> {
                    if (other.listener != null) {
                        other.listener.onMemberJoined(member);
                    }
                });
            }
        }
    }

    public void leave(ResultCallback<Void> callback) {
        List<Runnable> departures;
        synchronized (LOCK) {
            if (client.userIdLocked() == null) {
                RtmSwitchboard.fail(callback, RtmSwitchboard.LEAVE_CHANNEL_ERR_USER_NOT_LOGGED_IN, "not logged in");
                return;
            }
            if (memberId == null) {
                RtmSwitchboard.fail(callback, RtmSwitchboard.LEAVE_CHANNEL_ERR_NOT_IN_CHANNEL, "not in channel");
                return;
            }
            departures = removeMemberLocked();
            LinkedHashMap<String, RtmChannel> members = RtmSwitchboard.CHANNELS.get(channelId);
            if (members != null && members.isEmpty()) {
                RtmSwitchboard.CHANNELS.remove(channelId);
            }
        }
        RtmSwitchboard.succeed(callback, null);
        departures.forEach(RtmSwitchboard::post);
    }

    /** Frees the object; the stand-in holds nothing for it beyond the membership that leave ends. */
    public void release() {
    }

    public void sendMessage(RtmMessage message, ResultCallback<Void> callback) {
        List<RtmChannel> others;
        String me;
        synchronized (LOCK) {
            me = client.userIdLocked();
            if (me == null) {
                RtmSwitchboard.fail(callback, RtmSwitchboard.CHANNEL_MESSAGE_ERR_USER_NOT_LOGGED_IN, "not logged in");
                return;
            }
            if (!me.equals(memberId)) {
                RtmSwitchboard.fail(callback, RtmSwitchboard.CHANNEL_MESSAGE_ERR_FAILURE, "not in channel " + channelId);
                return;
            }
            if (message == null) {
                RtmSwitchboard.fail(callback, RtmSwitchboard.CHANNEL_MESSAGE_ERR_INVALID_MESSAGE, "no message");
                return;
            }
            others = RtmSwitchboard.othersIn(channelId, this);
        }
        String text = message.getText();
        RtmSwitchboard.succeed(callback, null);
        for (RtmChannel other : others) {
            RtmMessage copy = new RtmMessage(text);
            RtmChannelMember sender = new RtmChannelMember(me, channelId);
            RtmSwitchboard.post(() -> {
                if (other.listener != null) {
                    other.listener.onMessageReceived(copy, sender);
                }
            });
        }
    }

    /** Removes this object from its channel; returns the onMemberLeft calls for the others. Holds LOCK. */
    List<Runnable> removeMemberLocked() {
        List<Runnable> departures = new ArrayList<>();
        if (memberId == null) {
            return departures;
        }
        LinkedHashMap<String, RtmChannel> members = RtmSwitchboard.CHANNELS.get(channelId);
        if (members != null) {
            members.remove(memberId, this);
        }
        RtmChannelMember left = new RtmChannelMember(memberId, channelId);
        for (RtmChannel other : RtmSwitchboard.othersIn(channelId, this)) {
            departures.add(() -> {
                if (other.listener != null) {
                    other.listener.onMemberLeft(left);
                }
            });
        }
        memberId = null;
        return departures;
    }
}
