/*
 * Plays the audio of one moment at a time through a lazily created PlayerController and reports
 * play/pause changes and the loaded duration to registered PlaybackListener objects. As a
 * lifecycle observer it keeps a weak reference to the owning FDFragment on create, registers that
 * owner if it is a listener, and subscribes to RxBus PlayRequest events meant for that fragment.
 * It releases the player on destroy. A play request loads a new track, resumes the current one, or
 * pauses it. When a CutAudioLayout is attached, its drag callbacks seek and start playback, and a
 * 100 ms polling task pauses playback at the cut end.
 */
package com.dorveria.handshake.feature.moment.helper

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.source.TrackGroupArray
import com.google.android.exoplayer2.trackselection.TrackSelectionArray
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.view.fragment.FDFragment
import com.dorveria.handshake.feature.call.controller.CallConferenceHelper
import com.dorveria.handshake.feature.conference.controller.helper.ConferenceHelper
import com.dorveria.handshake.feature.moment.view.widget.CutAudioLayout
import com.dorveria.handshake.player.PlayerController
import java.lang.ref.WeakReference

/**
 * 瞬间播放音频助手类。
 */
class MomentAudioPlayHelper : LifecycleObserver, Player.EventListener,
  CutAudioLayout.OnCutSectionChangeListener,
  CutAudioLayout.OnProgressChangeListener {

  /**
   * Plain list of listeners; addListener and removeListener check membership, so each listener
   * appears at most once.
   */
  private val listeners: ArrayList<PlaybackListener> by lazy {
    ArrayList<PlaybackListener>()
  }

  private val player: PlayerController by lazy {
    // The helper passes itself as the event listener, so onPlayerStateChanged and onPlayerError of
    // this class receive the player's callbacks.
    PlayerController(eventListener = this, type = Player.REPEAT_MODE_OFF, tag = "audio")
  }

  /**
   * 当前播放的瞬间 Id。
   */
  private var momentId: String? = null

  /**
   * 最近一次通知的音频时长，与上次相同时不再发送通知。
   */
  var lastProgress: Long? = null
    /**
     * Holds the duration last sent through onProgress. reset clears it, so a newly loaded track
     * reports its duration again.
     */
    private set

  /**
   * Weak, so the helper does not keep the fragment reachable; every use goes through fragment and
   * tolerates null.
   */
  private var fragmentRef: WeakReference<FDFragment>? = null

  /**
   * One shared instance, so that removeCallbacks in notifyPlayingChanged cancels the same Runnable
   * that postDelayed scheduled.
   */
  private val cutCheckTask: Runnable by lazy {
    CutEndChecker(this)
  }

  private val fragment: FDFragment?
    get() = fragmentRef?.get()

  private val duration: Long? get() = player.duration

  /**
   * 播放进度。
   */
  val position: Long? get() = player.currentPosition

  /**
   * 播放进度比例。
   */
  val progressRatio: Float? get() {
    val duration = player.duration?.toFloat() ?: return null
    val position = player.currentPosition ?: return null
    // Fraction of the track played, e.g. position 3000 of duration 12000 gives 0.25; it is
    // compared with the cutEnd fractions.
    return position / duration
  }

  /**
   * 播放进度百分比。
   */
  val progressPercent: Int? get() {
    val duration = player.duration ?: return null
    val position = player.currentPosition ?: return null
    // Multiplies before dividing so the integer division keeps precision: 3000 * 100 / 12000 = 25.
    return position.times(100).div(duration).toInt()
  }

  /**
   * 是否处于播放状态。
   */
  val isPlaying: Boolean get() = player.isPlaying

  /**
   * 音频剪辑控件。
   */
  var cutAudioLayout: CutAudioLayout? = null
    set(cutAudioLayout) {
      // Unhooks the previous layout before hooking the new one, so drags on a detached layout no
      // longer move playback.
      field?.apply {
        removeOnCutSectionChangeListener(this@MomentAudioPlayHelper)
        removeOnProgressChangeListener(this@MomentAudioPlayHelper)
      }
      cutAudioLayout?.apply {
        addOnCutSectionChangeListener(this@MomentAudioPlayHelper)
        addOnProgressChangeListener(this@MomentAudioPlayHelper)
      }
      field = cutAudioLayout
    }

  fun pause() {
    pauseIfPlaying()
  }

  fun reset() {
    stopPlayer()
    // Clearing momentId makes a later loadAndPlay with the same id reload the track instead of
    // resuming it.
    momentId = null
    lastProgress = null
  }

  fun removeListener(listener: PlaybackListener) {
    if (listeners.contains(listener)) {
      listeners.remove(listener)
    }
  }

  fun addListener(listener: PlaybackListener) {
    if (!listeners.contains(listener)) {
      listeners.add(listener)
    }
  }

  /**
   * 加载音频并准备播放。
   */
  fun play(momentId: String, audioFile: String) {
    // Loads and prepares without starting; start comes later through resumeOrSeek or a layout
    // drag.
    reset()
    this.momentId = momentId
    player.load(audioFile)
    player.prepare()
  }

  fun seekToPercent(percent: Int) {
    // Seeking is ignored while no moment is loaded.
    if (momentId.isNullOrEmpty()) {
      return
    }
    player.seekToPercent(percent)
  }

  @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
  fun onCreate(owner: LifecycleOwner) {
    (owner as? FDFragment)?.let {
      fragmentRef = WeakReference(it)
    }
    (owner as? PlaybackListener)?.let {
      addListener(it)
    }
    // Subscription needs the fragment captured above; an owner that is not an FDFragment gets no
    // RxBus requests.
    subscribePlayRequests()
  }

  @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
  fun onDestroy() {
    (fragment as? PlaybackListener)?.let {
      removeListener(it)
    }
    player.release()
  }

  override fun onPlayerError(error: ExoPlaybackException) {
    super.onPlayerError(error)
    // Notifies before reset, because notifyPlayingChanged returns early once momentId has been
    // cleared.
    notifyPlayingChanged(false)
    reset()
  }

  override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
    super.onPlayerStateChanged(playWhenReady, playbackState)
    notifyPlayingChanged(player.isPlaying)
    dispatchProgress(playbackState)
  }

  private fun canStartPlayback(): Boolean {
    // Conference is checked before call, so with both active only the conference toast shows.
    if (ConferenceHelper.currentConference != null) {
      fragment?.showShortToast("正在语音通话，请稍后再试")
      return false
    }
    if (CallConferenceHelper.currentCall != null) {
      fragment?.showShortToast("你正在通话中，请先结束通话")
      return false
    }
    return true
  }

  private fun subscribePlayRequests() {
    fragment?.apply {
      // Stream is bound to the fragment's lifecycle and filtered by hashId, so only requests
      // addressed to this fragment arrive; errors go to IgnoreThrowableAction.
      bindToLifecycle(
          RxBus.observe(PlayRequest::class.java)
              .filter { it.fragmentId == hashId }
      )
          .subscribe(
              { onPlayRequest(it.autoPlay, it.momentId, it.audioFile) },
              IgnoreThrowableAction()
          )
          .let { addSubscription(it) }
    }
  }

  private fun onPlayRequest(autoPlay: Boolean, momentId: String?, audioFile: String?) {
    if (autoPlay) {
      loadAndPlay(momentId, audioFile)
    } else {
      // A pause request with no id pauses whatever is playing; with an id it pauses only when that
      // moment is current.
      if (momentId.isNullOrEmpty() || this.momentId == momentId) {
        pauseIfPlaying()
      }
    }
  }

  private fun pauseIfPlaying() {
    player.also {
      if (it.isPlaying) {
        it.pause()
      }
    }
  }

  private fun stopPlayer() {
    player.also {
      if (it.isPlaying) it.stop()
      it.release()
    }
  }

  fun loadAndPlay(momentId: String?, audioFile: String?) {
    if (momentId.isNullOrEmpty()) {
      fragment?.showShortToast("数据错误")
      return
    }
    // Same moment: resume instead of reloading; if it is already playing, nothing happens.
    if (this@MomentAudioPlayHelper.momentId == momentId) {
      if (player.isPlaying.not()) {
        resumeOrSeek()
      }
      return
    }
    with(player) {
      if (player.isPlaying) player.stop()
      release()
    }
    this@MomentAudioPlayHelper.momentId = momentId.takeIf { !audioFile.isNullOrEmpty() }
    lastProgress = null
    // With no audio file, the old track is released and momentId is cleared, but nothing new is
    // loaded.
    if (!audioFile.isNullOrEmpty()) {
      with(player) {
        load(audioFile)
        prepare()
        // Goes through canStartPlayback, so during a call or conference the track is loaded but
        // not started.
        resumePlayback()
      }
    }
  }

  private fun resumeOrSeek() {
    cutAudioLayout?.also {
      val duration = duration ?: return@also
      val position = this.position ?: 0
      // cutStart and cutEnd are fractions, e.g. duration 10000 and cutEnd 0.8 give 8000; a
      // position of 8500 rewinds to cutStart 0.2, i.e. 2000.
      if (position >= (duration * it.cutEnd).toLong()) {
        seekTo((duration * it.cutStart).toLong())
      }
      startPlayback()
    } ?: run {
      // Without a cut layout, playback restarts from 0 only after the track has ended.
      if (player.playbackState == Player.STATE_ENDED) {
        seekTo(0)
      }
      startPlayback()
    }
  }

  private fun startPlayback() {
    if (canStartPlayback()) player.play()
  }

  private fun resumePlayback() {
    if (canStartPlayback()) player.replay()
  }

  private fun seekTo(position: Long) {
    if (momentId.isNullOrEmpty()) {
      return
    }
    player.seekTo(position)
  }

  private fun notifyPlayingChanged(playing: Boolean) {
    val momentId = this.momentId
    if (momentId.isNullOrEmpty()) {
      return
    }
    cutAudioLayout?.apply {
      // A cut end of 100 percent means no trimming at the end, so no polling is scheduled.
      if (cutEndPercentage != 100) {
        if (playing) {
          // Starts the cut-end poll; the paused branch cancels it.
          postDelayed(cutCheckTask, 100)
        } else {
          removeCallbacks(cutCheckTask)
        }
      }
    }
    listeners.forEach { listener ->
      listener.onPlayingChanged(momentId, playing)
    }
  }

  private fun dispatchProgress(playbackState: Int) {
    when (playbackState) {
      Player.STATE_READY -> {
        // Reports only in READY with a known duration, since C.TIME_UNSET marks an unknown one.
        player.duration?.takeIf { it != C.TIME_UNSET }?.let { duration ->
          if (lastProgress != duration) {
            lastProgress = duration
            momentId.takeIf { !it.isNullOrEmpty() }?.also { momentId ->
              listeners.forEach { listener ->
                listener.onProgress(momentId, duration)
              }
            }
          }
        }
      }
      else -> {
        // do nothing
      }
    }
  }

  /**
   * While scheduled, it runs every 100 ms. At or past cutEnd it seeks exactly to the cut end and
   * pauses; otherwise it schedules itself again. A cutEnd of 1f ends the polling.
   */
  private class CutEndChecker(private val helper: MomentAudioPlayHelper) : Runnable {

    override fun run() {
      val cutAudioLayout = helper.cutAudioLayout ?: return
      if (cutAudioLayout.cutEnd != 1f) {
        val progressRatio = helper.progressRatio ?: return
        if (progressRatio >= cutAudioLayout.cutEnd) {
          helper.player.also {
            it.duration?.also { duration ->
              it.seekTo((duration * cutAudioLayout.cutEnd).toLong())
            }
            it.pause()
          }
        } else {
          cutAudioLayout.postDelayed(helper.cutCheckTask, 100)
        }
      }
    }
  }

  override fun onCutSectionDragStateChanged() {
    pauseIfPlaying()
  }

  override fun onProgressDragged(cutAudioLayout: CutAudioLayout) {
    with(player) {
      // A progress handle dropped exactly at the cut end would leave nothing to play, so playback
      // jumps back to the cut start.
      if (cutAudioLayout.cutEndPercentage == cutAudioLayout.progressPercentage) {
        seekToPercent(cutAudioLayout.cutStartPercentage)
      } else {
        seekToPercent(cutAudioLayout.progressPercentage)
      }
      startPlayback()
    }
  }

  override fun onCutStartDragged(cutAudioLayout: CutAudioLayout, from: Int, to: Int) {
    with(player) {
      seekToPercent(to)
      startPlayback()
    }
  }

  override fun onCutEndDragged(cutAudioLayout: CutAudioLayout, from: Int, to: Int) {
    with(player) {
      // If the end handle did not move, playback starts from the cut start instead.
      if (from == to) {
        seekToPercent(cutAudioLayout.cutStartPercentage)
      } else {
        seekToPercent(to)
      }
      startPlayback()
    }
  }

  override fun onProgressHandleDragStateChanged(cutAudioLayout: CutAudioLayout) {
    pauseIfPlaying()
  }

  /**
   * Progress updates need no reaction; only drags move playback.
   */
  override fun onProgressChanged(cutAudioLayout: CutAudioLayout, from: Int, isDraggingByUser: Boolean) {
  }

  override fun onCutStartChanged(cutAudioLayout: CutAudioLayout, from: Int, to: Int) {
  }

  override fun onCutEndChanged(cutAudioLayout: CutAudioLayout, from: Int, to: Int) {
  }

}
