// Stand-in for Agora RTC 3.x (io.agora.rtc), whose real SDK is native code the JVM host can't
// load: no audio or video is captured or sent. Channel membership is kept process-wide: joining
// reports onJoinChannelSuccess to the joiner and onUserJoined to every other engine of this
// process in the same channel (and to the joiner for each of them); leaving reports onLeaveChannel
// to the leaver and onUserOffline to the others. Video, beauty, volume and log settings are
// checked and stored only. Callbacks come asynchronously on one background thread.
package io.agora.rtc;

import android.content.Context;
import android.util.Log;
import android.view.SurfaceView;

import io.agora.rtc.video.BeautyOptions;
import io.agora.rtc.video.VideoCanvas;
import io.agora.rtc.video.VideoEncoderConfiguration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

public class RtcEngine {
    private static final String TAG = "RtcStandIn";

    // Agora's numeric codes.
    private static final int ERR_OK = 0;
    private static final int ERR_INVALID_ARGUMENT = -2;
    private static final int ERR_REFUSED = -5;
    private static final int ERR_JOIN_CHANNEL_REJECTED = -17;
    private static final int CONNECTION_STATE_DISCONNECTED = 1;
    private static final int CONNECTION_STATE_CONNECTING = 2;
    private static final int CONNECTION_STATE_CONNECTED = 3;
    private static final int CONNECTION_CHANGED_CONNECTING = 0;
    private static final int CONNECTION_CHANGED_JOIN_SUCCESS = 1;
    private static final int CONNECTION_CHANGED_LEAVE_CHANNEL = 5;
    private static final int USER_OFFLINE_QUIT = 0;

    /** channel name -> (uid -> engine in it), in join order. Guarded by itself. */
    private static final Map<String, LinkedHashMap<Integer, RtcEngine>> CHANNELS = new HashMap<>();
    private static final Random UIDS = new Random();
    private static final ExecutorService DISPATCHER = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "agora-rtc-standin");
        t.setDaemon(true);
        return t;
    });

    private final Context context;
    private final String appId;
    private final IRtcEngineEventHandler handler;

    // Stored settings (no media is produced from them).
    private volatile boolean videoEnabled;
    private volatile boolean faceDetection;
    private volatile int playbackVolume = 100;
    private volatile int recordingVolume = 100;
    private volatile boolean beautyEnabled;
    private volatile BeautyOptions beautyOptions;
    private volatile VideoEncoderConfiguration videoEncoderConfiguration;
    private volatile String logFile;
    private volatile boolean frontCamera = true;
    private volatile VideoCanvas localCanvas;
    private final Map<Integer, VideoCanvas> remoteCanvases = new HashMap<>();

    // Channel state, guarded by CHANNELS.
    private String channel;
    private int uid;
    private long joinedAt;

    private RtcEngine(Context context, String appId, IRtcEngineEventHandler handler) {
        this.context = context;
        this.appId = appId;
        this.handler = handler;
    }

    public static RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) {
        if (appId == null || appId.isEmpty()) {
            throw new IllegalArgumentException("appId is empty");
        }
        return new RtcEngine(context, appId, handler);
    }

    /** A plain view that stands for the video renderer; nothing is drawn into it. */
    public static SurfaceView CreateRendererView(Context context) {
        return new SurfaceView(context);
    }

    public int enableVideo() {
        videoEnabled = true;
        return ERR_OK;
    }

    public int enableFaceDetection(boolean enable) {
        faceDetection = enable;
        return ERR_OK;
    }

    /** volume: 0..400 (100 = original), as in Agora's SDK. */
    public int adjustPlaybackSignalVolume(int volume) {
        if (volume < 0 || volume > 400) {
            return ERR_INVALID_ARGUMENT;
        }
        playbackVolume = volume;
        return ERR_OK;
    }

    /** volume: 0..400 (100 = original), as in Agora's SDK. */
    public int adjustRecordingSignalVolume(int volume) {
        if (volume < 0 || volume > 400) {
            return ERR_INVALID_ARGUMENT;
        }
        recordingVolume = volume;
        return ERR_OK;
    }

    public int setBeautyEffectOptions(boolean enabled, BeautyOptions options) {
        beautyEnabled = enabled;
        beautyOptions = options;
        return ERR_OK;
    }

    public int setVideoEncoderConfiguration(VideoEncoderConfiguration config) {
        if (config == null) {
            return ERR_INVALID_ARGUMENT;
        }
        videoEncoderConfiguration = config;
        return ERR_OK;
    }

    public int setLogFile(String filePath) {
        logFile = filePath;
        return ERR_OK;
    }

    public int setupLocalVideo(VideoCanvas canvas) {
        localCanvas = canvas;
        return ERR_OK;
    }

    public int setupRemoteVideo(VideoCanvas canvas) {
        if (canvas == null) {
            return ERR_INVALID_ARGUMENT;
        }
        synchronized (remoteCanvases) {
            if (canvas.view == null) {
                remoteCanvases.remove(canvas.uid);
            } else {
                remoteCanvases.put(canvas.uid, canvas);
            }
        }
        return ERR_OK;
    }

    public int switchCamera() {
        frontCamera = !frontCamera;
        return ERR_OK;
    }

    /**
     * Joins the channel as optionalUid (0: a uid is chosen). Returns -2 for an empty channel name,
     * -5 if this engine is already in a channel, -17 if another engine holds that uid there.
     */
    public int joinChannel(String token, String channelName, String optionalInfo, int optionalUid) {
        if (channelName == null || channelName.isEmpty()) {
            return ERR_INVALID_ARGUMENT;
        }
        final int myUid;
        final long start = System.currentTimeMillis();
        final List<RtcEngine> others;
        synchronized (CHANNELS) {
            if (channel != null) {
                return ERR_REFUSED;
            }
            LinkedHashMap<Integer, RtcEngine> members = CHANNELS.computeIfAbsent(channelName, k -> new LinkedHashMap<>());
            int chosen = optionalUid;
            if (chosen == 0) {
                do {
                    chosen = 1 + UIDS.nextInt(Integer.MAX_VALUE - 1);
                } while (members.containsKey(chosen));
            } else if (members.containsKey(chosen)) {
                return ERR_JOIN_CHANNEL_REJECTED;
            }
            myUid = chosen;
            others = new ArrayList<>(members.values());
            members.put(myUid, this);
            channel = channelName;
            uid = myUid;
            joinedAt = start;
        }
        notifySelf(h -> h.onConnectionStateChanged(CONNECTION_STATE_CONNECTING, CONNECTION_CHANGED_CONNECTING));
        notifySelf(h -> h.onJoinChannelSuccess(channelName, myUid, elapsedSince(start)));
        notifySelf(h -> h.onConnectionStateChanged(CONNECTION_STATE_CONNECTED, CONNECTION_CHANGED_JOIN_SUCCESS));
        for (RtcEngine other : others) {
            int otherUid;
            long otherJoinedAt;
            synchronized (CHANNELS) {
                otherUid = other.uid;
                otherJoinedAt = other.joinedAt;
            }
            notifySelf(h -> h.onUserJoined(otherUid, elapsedSince(start)));
            other.notifySelf(h -> h.onUserJoined(myUid, elapsedSince(otherJoinedAt)));
        }
        return ERR_OK;
    }

    /** Leaves the current channel, if any; always returns 0. */
    public int leaveChannel() {
        final String left;
        final int myUid;
        final long since;
        final List<RtcEngine> others;
        synchronized (CHANNELS) {
            if (channel == null) {
                return ERR_OK;
            }
            left = channel;
            myUid = uid;
            since = joinedAt;
            LinkedHashMap<Integer, RtcEngine> members = CHANNELS.get(left);
            others = new ArrayList<>();
            if (members != null) {
                members.remove(myUid, this);
                others.addAll(members.values());
                if (members.isEmpty()) {
                    CHANNELS.remove(left);
                }
            }
            channel = null;
            uid = 0;
        }
        synchronized (remoteCanvases) {
            remoteCanvases.clear();
        }
        IRtcEngineEventHandler.RtcStats stats = new IRtcEngineEventHandler.RtcStats();
        stats.totalDuration = (int) ((System.currentTimeMillis() - since) / 1000);
        notifySelf(h -> h.onLeaveChannel(stats));
        notifySelf(h -> h.onConnectionStateChanged(CONNECTION_STATE_DISCONNECTED, CONNECTION_CHANGED_LEAVE_CHANNEL));
        for (RtcEngine other : others) {
            other.notifySelf(h -> h.onUserOffline(myUid, USER_OFFLINE_QUIT));
        }
        return ERR_OK;
    }

    private static int elapsedSince(long start) {
        return (int) Math.max(0, System.currentTimeMillis() - start);
    }

    private void notifySelf(Consumer<IRtcEngineEventHandler> call) {
        if (handler == null) {
            return;
        }
        DISPATCHER.execute(() -> {
            try {
                call.accept(handler);
            } catch (Throwable t) {
                Log.e(TAG, "event handler threw", t);
            }
        });
    }
}
