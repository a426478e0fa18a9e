/*
 * Drives an Agora voice call as RxJava pipelines. joinVoiceChannel creates and audio-configures an
 * engine on the main thread, joins with a timeout, then either applies the mute setting or, on
 * failure, leaves and destroys the engine. leaveChannelObservable follows each leave result with
 * engine destruction. Results are flag tuples (joined, left, destroyed), with the engine put in
 * front only when the join succeeded.
 */
package com.dorveria.handshake.rtc

import android.content.Context
import com.dorveria.handshake.common.model.Pair as ZipData2
import com.dorveria.handshake.common.model.ZipData3
import com.dorveria.handshake.common.model.ZipData4
import io.agora.rtc.Constants
import io.agora.rtc.IRtcEngineEventHandler
import io.agora.rtc.RtcEngine
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Func1
import rx.schedulers.Schedulers

/**
 * 初始化 Agora Rtc 的音频设置
 */
private fun configureAudio(engine: RtcEngine) {
    // Applied in createRtcEngine before the engine is emitted, so the join already runs with this
    // profile and with video off.
    engine.run {
        setChannelProfile(Constants.CHANNEL_PROFILE_COMMUNICATION)
        // 启用音频
        enableAudio()
        // 设置音频属性
        setAudioProfile(2, 1)
        setDefaultMuteAllRemoteAudioStreams(false)
        setDefaultAudioRoutetoSpeakerphone(false)
        // 启用说话者音量提示
        enableAudioVolumeIndication(300, 3, false)
        // 关闭视频
        disableVideo()
    }
}

private fun setLocalAudioMuted(engine: RtcEngine, isMuted: Boolean) {
    // Capture stays enabled; isMuted only controls whether the local stream is published.
    engine.run {
        enableLocalAudio(true)
        muteLocalAudioStream(isMuted)
    }
}

/**
 * Emits true when JoinChannelHandler sees the join succeed, or false when joinChannel returns an
 * error code or the timeout finishes first; each path completes the stream.
 */
fun joinChannel(
        rtcEngine: RtcEngine,
        token: String,
        channelName: String,
        optionalUid: Int,
        timeout: Long
): Observable<Boolean> {
    return Observable.unsafeCreate<Boolean> { subscriber ->
        // 加入频道超时的处理
        val timeoutCallback = {
            if (!subscriber.isUnsubscribed) {
                subscriber.onNext(false)
                subscriber.onCompleted()
            }
        }
        // timeout is in milliseconds: with 10000, false is emitted 10 s after subscription unless
        // success came first. The timer is built inside the main-thread subscription, where
        // CountDownTimer needs a Looper.
        val timer = CallbackCountDownTimer(timeout, onFinishCallback = timeoutCallback)
        timer.start()
        // 通过 Handler 来监听 Rtc 的状态
        val handler = JoinChannelHandler(subscriber)
        // Registered before joinChannel so a success callback cannot fire before anything listens.
        rtcEngine.run { addHandler(handler) }
        // 加入到频道
        val state = rtcEngine.joinChannel(token, channelName, null, optionalUid)
        // 调用失败时直接返回 false
        if (state != Constants.ERR_OK) {
            if (!subscriber.isUnsubscribed) {
                subscriber.onNext(false)
                subscriber.onCompleted()
            }
        }
    }.subscribeOn(AndroidSchedulers.mainThread())
}

/**
 * 离开 Agora Rtc 频道
 */
private fun leaveChannel(engine: RtcEngine): Observable<Boolean> {
    // Emits true from LeaveChannelHandler's onLeaveChannel, or false at once if leaveChannel
    // returns an error code.
    return Observable.unsafeCreate<Boolean> { subscriber ->
        engine.addHandler(LeaveChannelHandler(subscriber))
        val state = engine.leaveChannel()
        // 调用失败时直接返回 false
        if (state != Constants.ERR_OK) {
            if (!subscriber.isUnsubscribed) {
                subscriber.onNext(false)
                subscriber.onCompleted()
            }
        }
    }.subscribeOn(AndroidSchedulers.mainThread())
}

/**
 * 销毁 Agora Rtc 对象
 */
fun destroyEngine(): Observable<Boolean> {
    // Destruction runs on a new thread, off the main thread; EngineDestroyer emits true once
    // destroy returns.
    return Observable.unsafeCreate(EngineDestroyer.instance).subscribeOn(Schedulers.newThread())
}

/**
 * The destroy step runs for either leave result, so the pair is (left, destroyed), e.g. (false,
 * true) when leaveChannel failed.
 */
fun leaveChannelObservable(rtcEngine: RtcEngine): Observable<ZipData2<Boolean, Boolean>> {
    return leaveChannel(rtcEngine)
            .observeOn(AndroidSchedulers.mainThread())
            .flatMap(DestroyAfterLeaveMapper.instance)
}

fun RtcEngine.leaveChannelObservable2(): Observable<ZipData2<Boolean, Boolean>> = leaveChannelObservable(this)

/**
 * 加入 Rtc 频道并配置
 */
private fun joinChannelFlow(
        engine: RtcEngine,
        token: String,
        channelName: String,
        optionalUid: Int,
        timeout: Long,
        isMuted: Boolean
): Observable<ZipData3<Boolean, Boolean, Boolean>> {
    // Success applies the mute setting and yields (true, false, false); failure leaves and
    // destroys, e.g. (false, true, true).
    return joinChannel(engine, token, channelName, optionalUid, timeout)
            .observeOn(AndroidSchedulers.mainThread())
            .flatMap { joinChannelSuccessfully ->
                if (joinChannelSuccessfully) {
                    setLocalAudioMuted(engine, isMuted)
                    Observable.just(ZipData3(joinChannelSuccessfully, false, false))
                } else {
                    leaveChannelObservable(engine).map(TripleBuilder(joinChannelSuccessfully))
                }
            }
}

/**
 * 加入音频频道
 */
fun joinVoiceChannel(
        context: Context?,
        appId: String,
        token: String,
        channelName: String,
        optionalUid: Int,
        timeout: Long,
        eventHandler: IRtcEngineEventHandler?,
        isMuted: Boolean
): Observable<ZipData4<RtcEngine?, Boolean, Boolean, Boolean>> {
    return createRtcEngine(context, appId, eventHandler)
            .observeOn(AndroidSchedulers.mainThread())
            .flatMap(object : Func1<RtcEngine?, Observable<ZipData4<RtcEngine?, Boolean, Boolean, Boolean>>> {
                override fun call(engine: RtcEngine?): Observable<ZipData4<RtcEngine?, Boolean, Boolean, Boolean>> {
                    // A null engine, from a null context or a failing create, yields (null, false,
                    // false, false) with no join attempt.
                    return engine?.run {
                        joinChannelFlow(this, token, channelName, optionalUid, timeout, isMuted).map(EngineOnJoinMapper(this))
                    } ?: Observable.just(ZipData4(null, false, false, false))
                }
            })
}

private fun createRtcEngine(context: Context?, appId: String, eventHandler: IRtcEngineEventHandler?)
        : Observable<RtcEngine?> {
    return Observable.unsafeCreate<RtcEngine?> { subscriber ->
        var engine: RtcEngine? = null
        // 创建失败时返回 null
        try {
            // An Exception from create is caught, leaving engine null so the subscriber receives
            // null instead of an error.
            engine = context?.run { RtcEngine.create(this, appId, eventHandler) }
        } catch (e: Exception) {
        }
        engine?.run { configureAudio(this) }
        if (!subscriber.isUnsubscribed) {
            subscriber.onNext(engine)
            subscriber.onCompleted()
        }
    }.subscribeOn(AndroidSchedulers.mainThread())
}
