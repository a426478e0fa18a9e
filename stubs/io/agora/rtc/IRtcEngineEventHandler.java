// Stand-in for Agora RTC 3.x io.agora.rtc.IRtcEngineEventHandler: the SDK is native and cannot run
// here. The callbacks the app overrides; the stand-in RtcEngine reports joins, leaves and audio-route
// changes through them.
package io.agora.rtc;

public abstract class IRtcEngineEventHandler {

    public static class RtcStats {
        /** Seconds spent in the channel. */
        public int totalDuration;
    }

    public static class AudioVolumeInfo {
        /** 0 stands for the local user. */
        public int uid;
        /** 0..255 */
        public int volume;
    }

    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
    }

    public void onLeaveChannel(RtcStats stats) {
    }

    public void onUserOffline(int uid, int reason) {
    }

    public void onAudioRouteChanged(int routing) {
    }

    public void onAudioVolumeIndication(AudioVolumeInfo[] speakers, int totalVolume) {
    }

    public void onLocalVideoStateChanged(int localVideoState, int error) {
    }

    public void onRemoteVideoStateChanged(int uid, int state, int reason, int elapsed) {
    }
}
