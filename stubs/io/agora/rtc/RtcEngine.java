// Stand-in for Agora RTC 3.x io.agora.rtc.RtcEngine: the real engine needs its native libagora-*.so,
// a microphone/camera and Agora's servers, none of which exist here. This engine carries no audio or
// video: it accepts the calls, keeps the settings the app reads back, and reports joins, leaves and
// audio-route changes to its handlers on the main thread, as the SDK does from its own thread. An
// audio recording is a plain silent WAV file (one second) written at the path it is given.
package io.agora.rtc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import io.agora.rtc.mediaio.IVideoSink;
import io.agora.rtc.video.BeautyOptions;
import io.agora.rtc.video.VideoEncoderConfiguration;

import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stands in for the Agora engine with one shared instance and a list of handlers. Join, leave and
 * route-change callbacks are posted to the main looper, so each runs only after the call that
 * caused it has returned. Of the settings, only the speakerphone choice is kept.
 */
public class RtcEngine {
    private static RtcEngine instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<IRtcEngineEventHandler> handlers = new CopyOnWriteArrayList<>();
    private String channel;
    private boolean speakerphoneEnabled;
    private long joinedAt;

    private RtcEngine(IRtcEngineEventHandler handler) {
        if (handler != null) handlers.add(handler);
    }

    public static synchronized RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler)
            throws Exception {
        if (context == null || appId == null) throw new IllegalArgumentException("context and appId are required");
        if (instance == null) instance = new RtcEngine(handler);
        return instance;
    }

    public static synchronized void destroy() {
        if (instance != null) {
            instance.handlers.clear();
            instance.channel = null;
            instance = null;
        }
    }

    public void addHandler(IRtcEngineEventHandler handler) {
        if (handler != null && !handlers.contains(handler)) handlers.add(handler);
    }

    public int joinChannel(String token, String channelName, String optionalInfo, int optionalUid) {
        if (channelName == null || channelName.isEmpty()) return -Constants.ERR_INVALID_ARGUMENT;
        if (channel != null) return -Constants.ERR_JOIN_CHANNEL_REJECTED;
        channel = channelName;
        joinedAt = SystemClock.elapsedRealtime();
        // uid 0 asks the SDK to assign one
        final int uid = optionalUid != 0 ? optionalUid : 1 + new Random().nextInt(Integer.MAX_VALUE - 1);
        final String joined = channelName;
        mainHandler.post(() -> {
            int elapsed = (int) (SystemClock.elapsedRealtime() - joinedAt);
            for (IRtcEngineEventHandler h : handlers) h.onJoinChannelSuccess(joined, uid, elapsed);
        });
        return Constants.ERR_OK;
    }

    public int leaveChannel() {
        final IRtcEngineEventHandler.RtcStats stats = new IRtcEngineEventHandler.RtcStats();
        // Of the stats, only totalDuration is filled, cut to whole seconds: 2,900 ms in the
        // channel gives 2.
        if (channel != null) stats.totalDuration = (int) ((SystemClock.elapsedRealtime() - joinedAt) / 1000);
        channel = null;
        mainHandler.post(() -> {
            for (IRtcEngineEventHandler h : handlers) h.onLeaveChannel(stats);
        });
        return Constants.ERR_OK;
    }

    public int setClientRole(int role) {
        if (role != Constants.CLIENT_ROLE_BROADCASTER && role != Constants.CLIENT_ROLE_AUDIENCE) {
            return -Constants.ERR_INVALID_ARGUMENT;
        }
        return Constants.ERR_OK;
    }

    public int setEnableSpeakerphone(boolean enabled) {
        if (speakerphoneEnabled != enabled) {
            speakerphoneEnabled = enabled;
            final int routing = enabled ? Constants.AUDIO_ROUTE_SPEAKERPHONE : Constants.AUDIO_ROUTE_EARPIECE;
            mainHandler.post(() -> {
                for (IRtcEngineEventHandler h : handlers) h.onAudioRouteChanged(routing);
            });
        }
        return Constants.ERR_OK;
    }

    public int startAudioRecording(String filePath, int sampleRate, int quality) {
        if (channel == null || filePath == null || filePath.isEmpty()) return -Constants.ERR_INVALID_ARGUMENT;
        // No sound is captured and quality is ignored: the file is one second of 16-bit mono
        // silence, so 32000 Hz gives 64,000 data bytes in a 64,044-byte file.
        java.nio.ByteBuffer wav = java.nio.ByteBuffer.allocate(44 + sampleRate * 2).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes()).putInt(36 + sampleRate * 2).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(sampleRate).putInt(sampleRate * 2)
                .putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(sampleRate * 2);
        java.io.File file = new java.io.File(filePath);
        file.getParentFile().mkdirs();
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
            out.write(wav.array());
        } catch (java.io.IOException e) {
            return -Constants.ERR_INVALID_ARGUMENT;
        }
        return Constants.ERR_OK;
    }

    public boolean isSpeakerphoneEnabled() {
        return speakerphoneEnabled;
    }

    public int setDefaultAudioRoutetoSpeakerphone(boolean defaultToSpeaker) {
        if (channel == null) speakerphoneEnabled = defaultToSpeaker;
        return Constants.ERR_OK;
    }

    // Settings with no audio or video device behind them: accepted as the SDK does.
    public int setChannelProfile(int profile) { return Constants.ERR_OK; }
    public int setAudioProfile(int profile, int scenario) { return Constants.ERR_OK; }
    public int enableAudio() { return Constants.ERR_OK; }
    public int enableLocalAudio(boolean enabled) { return Constants.ERR_OK; }
    public int muteLocalAudioStream(boolean muted) { return Constants.ERR_OK; }
    public int setDefaultMuteAllRemoteAudioStreams(boolean muted) { return Constants.ERR_OK; }
    public int enableAudioVolumeIndication(int interval, int smooth, boolean reportVad) { return Constants.ERR_OK; }
    public int enableVideo() { return Constants.ERR_OK; }
    public int disableVideo() { return Constants.ERR_OK; }
    public int enableLocalVideo(boolean enabled) { return Constants.ERR_OK; }
    public int setVideoEncoderConfiguration(VideoEncoderConfiguration config) { return Constants.ERR_OK; }
    public int setBeautyEffectOptions(boolean enabled, BeautyOptions options) { return Constants.ERR_OK; }
    public int setLocalVideoRenderer(IVideoSink render) { return Constants.ERR_OK; }
    public int setRemoteVideoRenderer(int uid, IVideoSink render) { return Constants.ERR_OK; }
    public int setLocalRenderMode(int renderMode, int mirrorMode) { return Constants.ERR_OK; }
    public int setRemoteRenderMode(int uid, int renderMode, int mirrorMode) { return Constants.ERR_OK; }
}
