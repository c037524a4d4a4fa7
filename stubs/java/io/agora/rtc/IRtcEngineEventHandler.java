// Stand-in for Agora RTC 3.x (io.agora.rtc), whose real SDK is native code the JVM host can't
// load: the engine's event handler, with empty defaults for the callbacks the app overrides.
// The stand-in engine calls them on its background dispatcher thread.
package io.agora.rtc;

public abstract class IRtcEngineEventHandler {

    /** Call statistics, as given to onLeaveChannel. */
    public static class RtcStats {
        /** Seconds spent in the channel. */
        public int totalDuration;
    }

    /** A speaker's volume, as given to onAudioVolumeIndication (never reported: no audio here). */
    public static class AudioVolumeInfo {
        public int uid;
        public int volume;
    }

    public void onConnectionStateChanged(int state, int reason) {
    }

    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
    }

    public void onRejoinChannelSuccess(String channel, int uid, int elapsed) {
    }

    public void onLeaveChannel(RtcStats stats) {
    }

    public void onFirstRemoteVideoFrame(int uid, int width, int height, int elapsed) {
    }

    public void onUserJoined(int uid, int elapsed) {
    }

    public void onUserOffline(int uid, int reason) {
    }

    public void onAudioVolumeIndication(AudioVolumeInfo[] speakers, int totalVolume) {
    }
}
