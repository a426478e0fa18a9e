/*
 * Shows the detail page for one recorded moment: its title, member list, duration, an audio play
 * control, and share and delete actions. Data arrives through a ProfileViewModel taken from the
 * parent fragment in onReadArguments. Its user and name LiveData drive refreshViews, updateName
 * and an automatic playMoment each time a moment is delivered. Playback runs through one
 * MomentAudioPlayHelper, which is shared with the seek bar and the members layout. Play/pause and
 * share requests are posted on RxBus, tagged with hashId. Play state lives on the play button's
 * tag, written by updatePlayIcon and read by togglePlay.
 */
package com.dorveria.handshake.feature.moment.view.fragment

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.dorveria.handshake.R
import com.dorveria.handshake.moment.action.MomentActions
import com.dorveria.handshake.moment.analytics.SensorsMomentTracker
import com.dorveria.handshake.moment.model.Moment
import com.dorveria.handshake.moment.model.MomentIdRequest
import com.dorveria.handshake.moment.model.PublishSquareMomentLite
import com.dorveria.handshake.moment.model.SpeechMember
import com.dorveria.handshake.moment.publish.share.ShareRequest
import com.dorveria.handshake.moment.model.toPublishSquareMomentLite
import com.dorveria.handshake.feature.moment.viewmodel.ProfileViewModel
import com.dorveria.handshake.net.model.HttpErrorToastHandler
import com.dorveria.handshake.analytics.SensorsTracker as SensorsClickTracker
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.view.dialogfragment.BuilderDialogFragment
import com.dorveria.handshake.common.view.fragment.FDFragment
import com.dorveria.handshake.feature.moment.controller.MomentShareChannelHelper
import com.dorveria.handshake.feature.moment.database.realm.conference.MomentRecordUtils
import com.dorveria.handshake.feature.moment.helper.MomentAudioPlayHelper
import com.dorveria.handshake.feature.moment.helper.PlaybackListener
import com.dorveria.handshake.feature.moment.helper.PlayRequest
import com.dorveria.handshake.feature.moment.view.dialogfragment.MomentShareTooLongDialog
import com.dorveria.handshake.feature.moment.view.popupwindow.MomentMenuPopupWindow
import com.dorveria.handshake.feature.moment.view.widget.AudioSeekBar
import com.dorveria.handshake.feature.moment.view.widget.DurationFormatter
import com.dorveria.handshake.feature.moment.view.widget.MomentMembersLayout
import rx.Observable

/**
 * As a PlaybackListener only onPlayingChanged reacts, updating the icon and the play-state tag;
 * progress callbacks are accepted but do nothing here.
 */
class MomentDetailFragment : FDFragment(), PlaybackListener {

    /**
     * Scoped to the parent fragment, so every fragment under that parent sees the same instance;
     * it stays null without a parent, and then every update below is a no-op.
     */
    private var viewModel: ProfileViewModel? = null

    private var nameView: TextView? = null
    private var titleView: TextView? = null
    private var membersLayout: MomentMembersLayout? = null
    private var seekBar: AudioSeekBar? = null
    private var playButton: ImageView? = null
    private var durationView: TextView? = null

    /**
     * Created on first access, which is at latest the addObserver call in onReadArguments; the
     * same instance goes to the seek bar and members layout so they track one playback.
     */
    private val audioPlayHelper by lazy { MomentAudioPlayHelper() }

    private val nameObserver: Observer<String> by lazy {
        Observer {
            updateName()
        }
    }

    /**
     * Each delivered moment first resets the helper, so progress from a previous moment is not
     * shown against the new one, then redraws and auto-starts the new audio.
     */
    private val detailObserver: Observer<Moment> by lazy {
        Observer {
            audioPlayHelper.reset()
            refreshViews()
            playMoment()
        }
    }

    /**
     * A null moment clears the title and duration text; the seek bar is enabled only once the
     * helper has recorded a progress value, otherwise togglePlay enables it on the first start.
     */
    private fun refreshViews() {
        viewModel?.user.also {
            titleView?.text = it?.title
            refreshMembers(it?.memberList)
            seekBar?.isEnabled = (audioPlayHelper.lastProgress != null)
            updateDuration(it?.durationMillis)
        }
    }

    /**
     * Example: durationMillis null or 0 gives false with no feedback; a duration DurationFormatter
     * reports as over a minute opens the too-long dialog and gives false; anything else gives
     * true. The dialog is a side effect of every share click.
     */
    private fun canShare(): Boolean {
        val duration = viewModel?.user?.durationMillis
        return when {
            duration == null || duration == 0L -> false
            DurationFormatter.isOverMinute(duration) -> {
                showTooLongDialog()
                false
            }
            else -> true
        }
    }

    /**
     * Only acts when the parent is a MomentContainerFragment; a null parent or any other type is
     * ignored.
     */
    private fun closeContainer() {
        parentFragment.let {
            if (it is MomentContainerFragment) {
                it.setupCloseButton()
            }
        }
    }

    private fun initSeekBar() {
        seekBar = findView(R.id.seek_bar) as AudioSeekBar?
        seekBar?.setMomentAudioPlayHelper(audioPlayHelper)
    }

    private fun initPlayButton() {
        playButton = findView(R.id.play_button) as ImageView?
        playButton?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(id: Int, v: View?) {
                togglePlay()
            }
        })
    }

    private fun initMoreButton() {
        val moreButton = findView(R.id.more_button) as ImageView?
        moreButton?.setOnClickListener {
            showMomentMenu(it)
        }
    }

    /**
     * Needs both an id and an audio file, otherwise returns silently; it calls the helper
     * directly, whereas togglePlay goes through a PlayRequest on RxBus.
     */
    private fun playMoment() {
        val moment = viewModel?.user
        val momentId = moment?.id
        val filePath = moment?.audioFile
        if (momentId.isNullOrEmpty() || filePath.isNullOrEmpty()) return
        audioPlayHelper.play(
            momentId = momentId,
            audioFile = filePath
        )
    }

    private fun initMembersLayout() {
        membersLayout = findView(R.id.members_layout) as MomentMembersLayout?
        membersLayout?.setMomentAudioPlayHelper(audioPlayHelper)
    }

    private fun initShareButtons() {
        (findView(R.id.wechat_text) as TextView?)?.setOnClickListener(object :
            GKOnClickListener() {
            override fun onViewClicked(id: Int, v: View?) {
                if (canShare()) shareToWechat()
            }
        })
        (findView(R.id.moments_text) as TextView?)?.setOnClickListener(object :
            GKOnClickListener() {
            override fun onViewClicked(id: Int, v: View?) {
                if (canShare()) shareToMoments()
            }
        })

        (findView(R.id.friend_text) as TextView?)?.setOnClickListener(object :
            GKOnClickListener() {
            override fun onViewClicked(id: Int, v: View?) {
                if (canShare()) shareToFriend()
            }
        })
        (findView(R.id.square_text) as TextView?)?.setOnClickListener(object :
            GKOnClickListener() {
            override fun onViewClicked(id: Int, v: View?) {
                if (canShare()) shareToSquare()
            }
        })
    }

    private fun initCloseButton() {
        (findView(R.id.close_container) as TextView?)?.setOnClickListener(object :
            GKOnClickListener() {
            override fun onViewClicked(id: Int, v: View?) {
                closeContainer()
            }
        })
    }

    private fun initBackButton() {
        (findView(R.id.back_container) as TextView?)?.setOnClickListener(object :
            GKOnClickListener() {
            override fun onViewClicked(id: Int, v: View?) {
                parentFragment.let {
                    if (it is MomentContainerFragment) {
                        it.goBack()
                    }
                }
            }
        })
    }

    /**
     * Null when either the moment or the host name is missing; the share methods then post
     * nothing, although the click has already been tracked.
     */
    private fun buildPublishMoment(): PublishSquareMomentLite? {
        val moment = viewModel?.user
        val hostName = viewModel?.name
        return if (moment == null || hostName.isNullOrEmpty()) null
        else moment.toPublishSquareMomentLite(hostName)
    }

    private fun deleteMoment() {
        val momentId = viewModel?.user?.id
        if (momentId.isNullOrEmpty()) return
        // The confirm dialog emits a Boolean and only true reaches deletion; concatMap runs
        // deletions one after another; the chain is bound to the fragment's lifecycle, and errors
        // go to HttpErrorToastHandler as a toast.
        addSubscription(
            bindToLifecycle(
                showDeleteConfirmDialog()
                    .filter { it == true }
                    .concatMap { MomentRecordUtils.deleteRecord(momentId) }
            )
                .subscribe(
                    {
                        // Tracking happens only when fromMomentModel yields a non-null event for
                        // the current model.
                        viewModel?.let {
                            SensorsMomentTracker.fromMomentModel(it)?.let(SensorsMomentTracker::trackMoment)
                        }
                        goBack()
                        // Posts the deleted id after leaving the page, so RxBus subscribers learn
                        // which moment is gone.
                        RxBus.post(MomentIdRequest(momentId))
                    }, HttpErrorToastHandler(this)
                ))
    }

    /**
     * Each share method records the click with its channel label, then posts a ShareRequest naming
     * the channel, carrying the payload and tagged with this fragment's hashId.
     */
    private fun shareToFriend() {
        trackShareClick("私信")
        buildPublishMoment()?.let { RxBus.post(ShareRequest("msg_friend", it, hashId)) }
    }

    private fun shareToSquare() {
        trackShareClick("广场")
        buildPublishMoment()?.let { RxBus.post(ShareRequest("square", it, hashId)) }
    }

    private fun shareToWechat() {
        trackShareClick("微信")
        buildPublishMoment()?.let { RxBus.post(ShareRequest("wechat", it, hashId)) }
    }

    private fun shareToMoments() {
        trackShareClick("朋友圈")
        buildPublishMoment()?.let { RxBus.post(ShareRequest("moment", it, hashId)) }
    }

    /**
     * 点击播放按钮。
     */
    private fun togglePlay() {
        val momentId = viewModel?.user?.id
        if (momentId.isNullOrEmpty()) return

        // 还未播放，开始播放。
        if (playButton?.tag != true) {
            val filePath = viewModel?.user?.audioFile
            if (filePath.isNullOrEmpty()) return
            // refreshViews may have disabled the bar when no progress existed yet; starting
            // playback must make it usable.
            if (seekBar?.isEnabled == false) seekBar?.isEnabled = true

            // A start request carries the audio file with autoPlay true; the pause request below
            // omits the file.
            RxBus.post(
                PlayRequest(
                    fragmentId = hashId,
                    momentId = momentId,
                    autoPlay = true,
                    audioFile = filePath
                )
            )
            return
        }

        // 播放中，需要暂停。
        RxBus.post(
            PlayRequest(
                fragmentId = hashId,
                momentId = momentId,
                autoPlay = false
            )
        )
    }

    private fun loadMomentDetail() {
        // Returns when the id is null or empty.
        val id = viewModel?.userId.takeIf { it.isNullOrEmpty().not() } ?: return
        addSubscription(
            bindToLifecycle(MomentRecordLoader.observeMomentRecord(id))
                .subscribe(
                    { record ->
                        viewModel?.let {
                            it.setProfile(record)
                            /**
                             * Marking the model selected stops onResume from loading again and
                             * lets onInitViews fill views right away if they are recreated.
                             */
                            it.isSelected = true
                        }
                    }, HttpErrorToastHandler(this)
                )
        )
    }

    /**
     * Emits whatever the dialog's cancel-button binding reports; deleteMoment continues only on
     * true.
     */
    private fun showDeleteConfirmDialog(): Observable<Boolean> {
        return BuilderDialogFragment.Builder()
            .setTitle("确定删除吗")
            .setSubtitle("确定")
            .setConfirmText("取消")
            .build()
            .bindCancelButton()
    }

    private fun showTooLongDialog() {
        val user = viewModel?.user

        // Topic and room fields pass through as null when no moment is loaded.
        val shareParam = MomentShareTooLongDialog.ShareParam(
            topicId = user?.topicId,
            topicName = user?.topicName,
            roomId = user?.roomId
        )

        // A confirm event closes the container; errors are ignored.
        MomentShareTooLongDialog.newInstance(shareParam)
            .bindCancelButton()
            .subscribe(
                { isConfirmEvent -> if (isConfirmEvent == true) closeContainer() },
                IgnoreThrowableAction()
            )
    }

    override fun getLayoutId(): Int {
        return R.layout.moment_detail_page
    }

    /**
     * durationView must be found before the refresh below, because refreshViews writes into it;
     * when the shared model is already selected, name and details are filled at once instead of
     * waiting for a reload.
     */
    override fun onInitViews(savedInstanceState: Bundle?) {
        super.onInitViews(savedInstanceState)
        initMoreButton()
        nameView = findView(R.id.name_text) as TextView?
        titleView = findView(R.id.title_text) as TextView?
        initBackButton()
        initCloseButton()
        initMembersLayout()
        initSeekBar()
        initPlayButton()
        initShareButtons()
        durationView = findView(R.id.duration_text) as TextView?
        if (viewModel?.isSelected == true) {
            updateName()
            refreshViews()
        }
    }

    override fun onReadArguments(bundle: Bundle?) {
        super.onReadArguments(bundle)
        parentFragment?.also {
            // Observers use this fragment as lifecycle owner, so LiveData stops delivering to them
            // when it is destroyed.
            viewModel = ViewModelProvider(it).get(ProfileViewModel::class.java).also { model ->
                model.userLiveData.observe(this, detailObserver)
                model.nameLiveData.observe(this, nameObserver)
            }
        }
        lifecycle.addObserver(audioPlayHelper)
        lifecycle.addObserver(MomentShareChannelHelper())
        // Runs after the model is assigned, because it reads viewModel's userId.
        trackPage()
    }

    override fun onProgress(momentId: String, progress: Long) {
    }

    /**
     * Applied for any momentId, not only the one shown here.
     */
    override fun onPlayingChanged(momentId: String, playing: Boolean) {
        updatePlayIcon(playing)
    }

    /**
     * 显示操作菜单。
     */
    private fun showMomentMenu(anchor: View) {
        MomentMenuPopupWindow(
            requireContext(),
            MomentActions.all
        )
            .showAboveAnchor(anchor)
            .subscribe(::handleMenuItem, {}, {})
    }

    /**
     * Only "delete_moment" is handled; other menu actions are ignored.
     */
    private fun handleMenuItem(action: String) {
        when (action) {
            "delete_moment" -> deleteMoment()
        }
    }

    /**
     * 显示成员列表。
     */
    private fun refreshMembers(members: List<SpeechMember>?) {
        membersLayout?.setMomentFrameList(members)
    }

    private fun trackPage() {
        tracker.pageName = "我的瞬间详情页"
        tracker.momentId = viewModel?.userId
        tracker.track()
    }

    private fun updateName() {
        (viewModel?.nameLiveData?.value).also {
            nameView?.text = it
        }
    }

    override fun onPause() {
        super.onPause()
        val id = viewModel?.user?.id
        if (id.isNullOrEmpty()) return
        // Pauses this fragment's playback whenever the page leaves the foreground; does nothing if
        // no moment id is known.
        RxBus.post(PlayRequest(fragmentId = hashId, momentId = id, autoPlay = false))
    }

    override fun onResume() {
        super.onResume()
        // Returns when the model is null; loads the record only while the model is not yet
        // selected.
        val isSelected = viewModel?.isSelected ?: return
        if (!isSelected) loadMomentDetail()
    }

    /**
     * 更新播放时长。
     */
    private fun updateDuration(durationMillis: Long?) {
        // A null duration clears the text.
        durationView?.text = durationMillis?.let { DurationFormatter.formatSeconds(it) }
    }

    /**
     * 更新播放状态。
     */
    private fun updatePlayIcon(playing: Boolean) {
        playButton?.setImageResource(if (playing) R.drawable.moment_detail_pause else R.drawable.moment_detail_play)
        // Stores a Boolean that togglePlay compares with true to choose between start and pause.
        playButton?.tag = playing
    }

    /**
     * Uses the page name set in trackPage; topic, room and moment ids are sent as null when no
     * moment is loaded.
     */
    private fun trackShareClick(channel: String) {
        val pageName = tracker.pageName
        val map = HashMap<String, Any?>()
        map["element_content"] = "分享到"
        map["topic_name"] = viewModel?.user?.topicName
        map["topic_id"] = viewModel?.user?.topicId
        map["room_id"] = viewModel?.user?.roomId
        map["moment_id"] = viewModel?.user?.id
        map["element_type"] = channel
        SensorsClickTracker.trackPageClick(pageName, map)
    }

    companion object {
        /**
         * Takes no arguments; all data comes from the parent fragment's view model.
         */
        fun newInstance(): MomentDetailFragment = MomentDetailFragment()
    }
}
