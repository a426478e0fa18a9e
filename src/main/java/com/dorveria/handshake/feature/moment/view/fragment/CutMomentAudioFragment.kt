/*
 * Shows a moment's audio in a trim widget, plays it, and saves a chosen range either as a new
 * record or by moving the existing record's start and end times. All moment data comes from a
 * ProfileViewModel scoped to the parent fragment. Each userLiveData emission resets the shared
 * play helper, redraws the title, author and member views, and reloads the audio. Play and pause
 * go out as PlayRequest events on RxBus, and PlaybackListener callbacks update the play icon,
 * whose tag records the current state. Saving checks the range, runs the record change on the io
 * scheduler, reloads the record into the view model, posts MomentStub and closes the page.
 */
package com.dorveria.handshake.feature.moment.view.fragment

import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.dorveria.handshake.R
import com.dorveria.handshake.moment.model.Moment
import com.dorveria.handshake.moment.model.MomentBundle
import com.dorveria.handshake.moment.model.MomentStub
import com.dorveria.handshake.moment.model.SpeechMember
import com.dorveria.handshake.feature.moment.viewmodel.ProfileViewModel
import com.dorveria.handshake.net.model.HttpErrorToastHandler
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.view.fragment.FDFragment
import com.dorveria.handshake.feature.moment.database.realm.conference.MomentRecordUtils
import com.dorveria.handshake.feature.moment.helper.MomentAudioPlayHelper
import com.dorveria.handshake.feature.moment.helper.PlayRequest
import com.dorveria.handshake.feature.moment.helper.PlaybackListener
import com.dorveria.handshake.feature.moment.view.dialogfragment.PlaceholderDialog
import com.dorveria.handshake.feature.moment.view.widget.CutAudioLayout
import com.dorveria.handshake.feature.moment.view.widget.MomentMembersLayout
import com.dorveria.handshake.feature.square.view.dialog.SquareMenuDialog
import java.util.Date
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import rx.Observable
import rx.functions.Action0
import rx.functions.Action1
import rx.functions.Func1
import rx.schedulers.Schedulers

/**
 * Trims a moment's audio and saves the cut as a new or as the replaced highlight.
 */
class CutMomentAudioFragment : FDFragment(), PlaybackListener {

    /**
     * One lazy helper instance is registered as a lifecycle observer and handed to the audio
     * layout and the members layout, so all three work on the same playback state.
     */
    private val momentAudioPlayHelper by lazy { MomentAudioPlayHelper() }
    private var viewModel: ProfileViewModel? = null
    /**
     * Ensures playCutAudio starts on its own only once, even when the observer calls loadAudio
     * again for a new emission.
     */
    private var autoPlayed = false
    private var playButton: ImageView? = null
    private var audioLayout: CutAudioLayout? = null
    /**
     * Reset runs before loadAudio so the previous moment's state is dropped before loadAndPlay is
     * called with the new id and file.
     */
    private val playHelperObserver by lazy {
        Observer<Moment> {
            momentAudioPlayHelper.reset()
            refreshViews()
            loadAudio()
        }
    }

    private val cutDialog: PlaceholderDialog by lazy {
        PlaceholderDialog()
    }

    private var titleView: TextView? = null
    private var authorView: TextView? = null
    private var membersLayout: MomentMembersLayout? = null

    companion object {
        fun create() = CutMomentAudioFragment()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_moment_cut_audio
    }

    override fun onReadArguments(arguments: Bundle?) {
        super.onReadArguments(arguments)
        // The view model belongs to the parent fragment and is shared with it. Without a parent,
        // viewModel stays null and every later viewModel?. access does nothing.
        parentFragment?.apply {
            viewModel = ViewModelProvider(this).get(ProfileViewModel::class.java)
            viewModel?.userLiveData?.observe(this@CutMomentAudioFragment, playHelperObserver)
        }
        lifecycle.addObserver(momentAudioPlayHelper)
        trackPageView()
        // When a moment is already selected, posting defers loadAudio until the current callback
        // has returned.
        if (viewModel?.isSelected == true) {
            Handler().post {
                loadAudio()
            }
        }
    }

    private fun initPlayButton() {
        playButton = findViewById(R.id.iv_play)
        playButton?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(viewId: Int, view: View?) {
                // The tag holds the last isPlaying value. Anything other than true, including an
                // unset tag, posts a request with flag true and the audio file, and true posts one
                // with flag false.
                if (playButton?.tag != true) {
                    playCutAudio()
                } else {
                    playPreview()
                }
            }
        })
    }

    private fun playCutAudio() {
        // Falling back to an empty id means a missing view model or moment returns early here.
        val id = (viewModel?.user?.id ?: "")
        if (id.isEmpty()) {
            return
        }
        val audioFile = viewModel?.user?.audioFile
        // No request is posted when the moment has no audio file.
        if (!audioFile.isNullOrEmpty() ) {
            RxBus.post(PlayRequest(hashId,id,true, audioFile ))
        }
    }

    private fun loadAudio() {
        val moment = viewModel?.user
        val id = moment?.id
        val audioFile = moment?.audioFile
        // If the id or file is missing, nothing loads and autoPlayed stays false, so a later load
        // can still start playback on its own.
        if (!id.isNullOrEmpty() && !audioFile.isNullOrEmpty()) {
            momentAudioPlayHelper.loadAndPlay(id, audioFile)
            if (!autoPlayed) {
                autoPlayed = true
                playCutAudio()
            }
        }
    }

    private fun playPreview() {
        val id = (viewModel?.user?.id ?: "")
        if (id.isEmpty()) {
            return
        }
        RxBus.post(PlayRequest(hashId, id, false ))
    }

    override fun onPlayingChanged(momentId: String, isPlaying: Boolean) {
        // The momentId is not compared, so any playback callback changes this icon.
        updatePlayIcon(isPlaying)
    }

    override fun onProgress(momentId: String, progressMs: Long) {

    }

    private fun updatePlayIcon(isPlaying: Boolean) {
        playButton?.also {
            it.setImageResource(
                if (isPlaying) R.drawable.ic_topics_detail_pause else R.drawable.ic_topics_detail_play
            )
            // The click listener reads this tag to choose which request to post.
            it.tag = isPlaying
        }
    }

    override fun onInitViews(savedInstanceState: Bundle?) {
        super.onInitViews(savedInstanceState)
        titleView = findViewById(R.id.tv_title)
        authorView = findViewById<TextView>(R.id.tv_name)
        initMembersLayout()
        initAudioLayout()
        initPlayButton()
        initCancelButton()
        initSaveButton()
        // When nothing is selected yet, the views are filled later by the observer, once
        // loadMomentDetail has set the profile.
        if (viewModel?.isSelected == true) {
            refreshViews()
        }
    }

    override fun onResume() {
        super.onResume()
        // Comparing with false means a null view model triggers no load. The load repeats on every
        // resume until isSelected becomes true.
        if (viewModel?.isSelected == false) {
            loadMomentDetail()
        }
    }

    private fun initCancelButton() {
        val textView = findViewById<TextView>(R.id.cut_cancel)
        textView?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(id: Int, view: View?) {
                goBack()
            }
        })
    }

    private fun initAudioLayout() {
        audioLayout = findViewById(R.id.cut_layout)
        audioLayout?.run {
            setMomentAudioPlayHelper(momentAudioPlayHelper)
        }
        // The helper also keeps a reference back to the layout it drives.
        momentAudioPlayHelper.cutAudioLayout = audioLayout
    }

    private fun initMembersLayout() {
        val membersLayout = findViewById<MomentMembersLayout>(R.id.fl_avatar)
        this.membersLayout = membersLayout
        membersLayout?.run {
            setMomentAudioPlayHelper(momentAudioPlayHelper)
        }
    }

    private fun initSaveButton() {
        findViewById<TextView>(R.id.cut_save)?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(id: Int, view: View?) {
                showSaveOptions()
            }
        })
    }

    private fun showSaveOptions() {
        showSaveMenu()
    }

    private fun loadMomentDetail() {
        //获取声音片段详情
        val id = viewModel?.userId
        // Uses userId, not user.id, because no moment may have been loaded yet.
        if (id.isNullOrEmpty()) {
            return
        }
        addSubscription(
                bindToLifecycle(MomentRecordLoader.observeMomentRecord(id))
                        .subscribe(Action1<MomentBundle> {
                            viewModel?.let { viewModel ->
                                viewModel.setProfile(it)
                                // Setting isSelected stops later onResume calls from loading
                                // again.
                                viewModel.isSelected = true
                            }
                        }, HttpErrorToastHandler(this))
        )
    }


    private fun showSaveMenu() {
        // Index 0, the first option, creates a new record, and any other index overwrites the
        // current one. Errors and completion are ignored.
        SquareMenuDialog.newInstance(arrayOf("另存为新的精彩瞬间", "覆盖原有精彩瞬间"))
                .result
                .subscribe(Consumer<Int> { index ->
                    val newRecord = index == 0
                    saveCut(newRecord)
                }, Consumer<Throwable> { }, Action {

                })
    }

    private fun cutMoment(id: String, from: Date, to: Date, newRecord: Boolean) {
        showDialog()
        // The new-record branch emits the new id and the update branch maps to the existing id, so
        // both hand an id string to flatMap.
        val observable = (if (newRecord) {
            MomentRecordUtils.renewRecord(id, from, to)
        } else {
            MomentRecordUtils.updateRecordTimes(id, from, to)
                    .map {
                        id
                    }
        }).subscribeOn(Schedulers.io())
                .flatMap(object : Func1<String?, Observable<MomentBundle>> {
                    override fun call(t: String?): Observable<MomentBundle> {
                        // An empty or null id becomes an error, which HttpErrorToastHandler shows.
                        return if ((t ?: "").isEmpty()) {
                            Observable.error(NullPointerException())
                        } else {
                            MomentRecordLoader.observeMomentRecord(t ?: "")
                        }
                    }
                })
        addSubscription(
                bindToLifecycle(
                        observable
                )
                        .doOnUnsubscribe(Action0 {
                            hideDialog()
                        })
                        .subscribe(Action1<MomentBundle> {
                            // The observer is removed first so this profile update does not reset
                            // playback or reload audio on a page that is about to close.
                            viewModel?.userLiveData?.removeObserver(playHelperObserver)
                            viewModel?.setProfile(it)
                            showShortToast("保存成功")
                            // Tells other bus subscribers that a moment record changed.
                            RxBus.post(MomentStub())
                            goBack()
                        }, HttpErrorToastHandler(this))
        )
    }

    private fun saveCut(newRecord: Boolean) {
        val id = viewModel?.user?.id
        val startTime = viewModel?.user?.momentStartDate
        // momentStartDate is the absolute start of the audio, and the cut offsets are added to it.
        if (id.isNullOrEmpty() || startTime == null) {
            showShortToast("数据错误")
            return
        }
        // A selection covering the whole audio trims nothing, so it is rejected.
        if (audioLayout?.isFullSection() == true) {
            showShortToast("请选择一段音频")
            return
        }

        val startTimeInSeconds = audioLayout?.cutStartTimeMillSecond
        val endTimeInSeconds = audioLayout?.cutEndTimeMillSecond
        if (startTimeInSeconds == null || endTimeInSeconds == null) {
            showShortToast("数据错误")
            return
        }
        // A cut must be longer than 14000 ms. For example, offsets 5000 and 19000 give 14000 and
        // are rejected, while 5000 and 20000 give 15000 and pass.
        if (endTimeInSeconds - startTimeInSeconds <= 14000) {
            showShortToast("精彩瞬间最短为15秒")
            return
        }
        // The offsets are added to the start time in milliseconds. A start at 10:00:00 with
        // offsets 5000 and 20000 gives 10:00:05 to 10:00:20.
        val from = Date(startTime.time + startTimeInSeconds)
        val to = Date(startTime.time + endTimeInSeconds)
        cutMoment(id, from, to, newRecord)
    }

    private fun updateMemberFrames(memberFrames: List<SpeechMember>?) {
        membersLayout?.setMomentFrameList(memberFrames)
    }

    private fun refreshViews() {
        refreshTitle()
        val detail = viewModel?.user
        // The author view shows the moment's title field, while the title view shows
        // viewModel.name.
        authorView?.text = detail?.title
        updateMemberFrames(detail?.memberList)
    }

    private fun showDialog() {
        // postEmptyEvent is only called when the dialog is not already visible, so repeated saves
        // do not stack it.
        val showing = cutDialog.dialog?.isShowing == true
        if (!showing) {
            cutDialog.postEmptyEvent()
        }
    }

    private fun hideDialog() {
        val showing = cutDialog.dialog?.isShowing == true
        if (showing) {
            cutDialog.dismiss()
        }
    }

    private fun trackPageView() {
        tracker.pageName = "我的瞬间剪辑页"
        // Called after the view model is resolved, so momentId is the parent's userId, or null
        // when there is no parent.
        tracker.momentId = viewModel?.userId
        tracker.track()
    }

    private fun refreshTitle() {
        titleView?.text = viewModel?.name
    }

}
