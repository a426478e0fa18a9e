/*
 * Draft state goes through PublishDraftHelper. onInitViews fills the editor from the draft unless
 * a "content" argument was given, and clearViews writes it back unless the post went out. Picture
 * and mention choices come back over RxBus from picker screens and are matched by this fragment's
 * hashId. publish() zips the picture uploads with the optional moment-name lookup, builds one
 * MessageRequest2, sends it on io and handles the result on the main thread. Success clears the
 * draft and closes the page.
 */
package com.dorveria.handshake.feature.square.view.fragment

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.google.gson.Gson
import com.dorveria.handshake.R
import com.dorveria.handshake.analytics.bundle.SensorsBundles
import com.dorveria.handshake.api2.NewsApi
import com.dorveria.handshake.app.publish.model.ApplicationSelection
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.view.fragment.FDFragment
import com.dorveria.handshake.feature.image.view.fragment.SelectImageFragment
import com.dorveria.handshake.feature.moment.controller.MomentNameRepository
import com.dorveria.handshake.file.QiniuUploader
import com.dorveria.handshake.gallery.request.SelectionResult
import com.dorveria.handshake.model4.MessageRequest2
import com.dorveria.handshake.model4.SourceUser
import com.dorveria.handshake.square.model.UserCard
import com.dorveria.handshake.moment.model.MomentNames
import com.dorveria.handshake.moment.model.PublishSquareMomentLite
import com.dorveria.handshake.net.model.HttpErrorToastHandler
import com.dorveria.handshake.network4.RetrofitClient
import com.dorveria.handshake.publish.PublishDraftHelper
import com.dorveria.handshake.publish.event.AtMemberListResult
import com.dorveria.handshake.square.model.ApplicationAssociate
import com.dorveria.handshake.square.model.Associate
import com.dorveria.handshake.square.model.StudyRoomAssociate
import com.dorveria.handshake.square.model.getAssociate
import com.dorveria.handshake.square.model.putAssociate
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * Square post composer: text, up to nine pictures, mentioned friends, and optionally a linked
 * party, study room or highlight moment. Pictures are uploaded first and the post goes out as one
 * recent_news request; a post left unsent is kept as the draft.
 */
class PublishFragment : FDFragment() {

    private val draftHelper = PublishDraftHelper()
    private var contentView: EditText? = null
    private var picturesView: TextView? = null
    /**
     * These are paths as the image picker returned them. Each publish uploads them again.
     */
    private var pictures: List<String> = emptyList()
    /**
     * This stays null until the friend picker answers. Null is passed on as no mentioned users.
     */
    private var mentioned: List<UserCard>? = null
    /**
     * This blocks a second tap while the zip-and-send chain runs. doOnTerminate resets it on
     * success or error.
     */
    private var publishing = false
    /**
     * This is set only on success, so clearViews then skips saving a draft.
     */
    private var published = false

    /**
     * The associate is read from the arguments on every access. create stores it with
     * putAssociate.
     */
    private val associate: Associate? get() = arguments?.getAssociate()
    /**
     * The JSON is decoded again on every access. With no "moment" argument, this is null.
     */
    private val moment: PublishSquareMomentLite?
        get() = arguments?.getString("moment")?.let { Gson().fromJson(it, PublishSquareMomentLite::class.java) }

    override fun getLayoutId() = R.layout.fragment_publish

    override fun onInitViews(savedInstanceState: Bundle?) {
        super.onInitViews(savedInstanceState)
        setTitle("发帖")
        // The draft must be filled before the getDraft calls below read it.
        draftHelper.fillDraft(null)
        val given = arguments?.getString("content")
        contentView = findView<EditText>(R.id.publish_content)?.apply {
            // Any non-null "content" argument wins over the draft, even an empty string.
            setText(given ?: draftHelper.getDraft().content)
            // Only a study-room associate sets a hint. Any other associate leaves the hint null.
            hint = (associate as? StudyRoomAssociate)?.defaultText
        }
        // With given content, the composer starts with no pictures.
        if (given == null) pictures = draftHelper.getDraft().pictures.orEmpty()
        findView<TextView>(R.id.publish_associate)?.text =
            arguments?.getString("associate_title") ?: moment?.momentName
        picturesView = findView(R.id.publish_pictures)
        updatePictureCount()
        picturesView?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(viewId: Int, view: View?) {
                // 9 is the picker's limit, the current pictures are passed to it, and hashId
                // routes the SelectionResult back here.
                SelectImageFragment.newInstance(hashId, 9, pictures).postShowEvent()
            }
        })
        findView<View>(R.id.publish_mention)?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(viewId: Int, view: View?) {
                // The id is passed only for an ApplicationAssociate. Otherwise null is passed.
                NoticeFriendListFragment.newInstance((associate as? ApplicationAssociate)?.id, mentioned, hashId).postShowEvent()
            }
        })
        findView<View>(R.id.publish_submit)?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(viewId: Int, view: View?) {
                publish()
            }
        })
    }

    override fun onInitSubscriptions() {
        super.onInitSubscriptions()
        addSubscription(bindToLifecycle(RxBus.observe(SelectionResult::class.java))
            .filter { it.index == hashId }
            .subscribe({
                // The new selection replaces the old list outright. Null paths become an empty
                // list.
                pictures = it.paths.orEmpty()
                updatePictureCount()
            }, IgnoreThrowableAction()))
        addSubscription(bindToLifecycle(RxBus.observe(AtMemberListResult::class.java))
            .filter { it.pageId == hashId }
            .subscribe({ mentioned = it.members }, IgnoreThrowableAction()))
    }

    override fun clearViews() {
        super.clearViews()
        // Leaving a draft-backed composer without publishing keeps the text and pictures for the next composer.
        if (!published && arguments?.getString("content") == null) draftHelper.saveDraft(contentView?.text?.toString(), pictures)
        contentView = null
        picturesView = null
    }

    private fun updatePictureCount() {
        // For example, three pictures show "图片(3/9)".
        picturesView?.text = "图片(${pictures.size}/9)"
    }

    private fun publish() {
        // Trimming means whitespace-only text counts as empty.
        val content = contentView?.text?.toString()?.trim()
        if (publishing) return
        // Either text or at least one picture is enough. For example, "   " with one picture still
        // posts.
        if (content.isNullOrEmpty() && pictures.isEmpty()) {
            showShortToast("请输入内容")
            return
        }
        publishing = true
        // zip waits for both the upload list and the names. A failed upload or name lookup fails
        // the whole chain, HttpErrorToastHandler reports it, and no post is sent.
        addSubscription(bindToLifecycle(Observable.zip(uploadPictures(), fetchMomentNames(), { keys, names -> buildRequest(content, keys, names) })
            .flatMap { RetrofitClient.getInstance().create(NewsApi::class.java).fetchRecentNews(null, it).subscribeOn(Schedulers.io()) }
            .observeOn(AndroidSchedulers.mainThread()))
            .doOnTerminate { publishing = false }
            .subscribe({
                // This is set before goBack so that clearViews does not save the sent text back as
                // a draft.
                published = true
                draftHelper.clearDraft()
                showShortToast("发布成功")
                goBack()
            }, HttpErrorToastHandler(this)))
    }

    /**
     * concatMap uploads one file at a time, so the keys keep the picture order. A missing key
     * becomes "". With no pictures, toList still emits an empty list, so zip proceeds.
     */
    private fun uploadPictures(): Observable<List<String>> = Observable.from(pictures)
        .concatMap { QiniuUploader.uploadFile(filePath = android.net.Uri.parse(it).path ?: it) }
        .map { it.key.orEmpty() }
        .toList()

    /**
     * Without a moment id, this emits a single null so that zip still fires.
     */
    private fun fetchMomentNames(): Observable<MomentNames?> =
        moment?.momentId?.let { MomentNameRepository.fetchNames(it) } ?: Observable.just(null)

    private fun buildRequest(content: String?, keys: List<String>, names: MomentNames?) = MessageRequest2().apply {
        val args = arguments
        setContent(content)
        setPicKeys(keys)
        // Each mention carries only its userId.
        setMentionedUsers(mentioned?.map { user -> SourceUser().apply { setUserId(user.userId) } })
        setInviteCode(args?.getString("invitation_id"))
        setAction(args?.getString("invite_type"))
        // An application associate sets both the room and topic ids, and a study-room associate
        // sets only the room id. Moment fields are used only when no associate exists.
        when (val linked = associate) {
            is ApplicationAssociate -> {
                setRoomId(linked.id)
                setRoomTopicId(linked.topicId)
            }
            is StudyRoomAssociate -> setRoomId(linked.roomId)
            null -> moment?.let {
                setRoomId(it.topic)
                setRoomTopicId(it.content)
                setAudioName(it.chatId)
                setAudioMomentId(it.momentId)
                setAudioKey(names?.id)
                setAudioActionKey(names?.name)
            }
        }
    }

    companion object {

        /**
         * Content is always null here, so this composer loads and saves the draft. If both
         * associates are given, the study room wins.
         */
        fun build(
            source: String? = null,
            moment: PublishSquareMomentLite? = null,
            studyRoomAssociate: StudyRoomAssociate? = null,
            applicationAssociate: ApplicationAssociate? = null
        ) = create(source, null, studyRoomAssociate ?: applicationAssociate, null, moment)

        /**
         * The selection becomes an ApplicationAssociate with a null topic id, and its title is
         * shown as the associate title.
         */
        fun newInstance(applicationSelection: ApplicationSelection? = null, source: String? = null) = create(
            source, null, applicationSelection?.let { ApplicationAssociate(it.applicationId, null) }, applicationSelection?.title
        )

        /**
         * A non-null content argument turns off draft loading and saving for this composer.
         */
        fun createDefault(
            content: String? = null,
            associate: Associate? = null,
            fromWhere: String? = null,
            startTime: String? = null,
            invitationId: String? = null,
            inviteType: String? = null
        ) = create(fromWhere, content, associate, null).apply {
            // create has already set arguments, so these puts land in the same Bundle.
            arguments?.putString("invitation_id", invitationId)
            arguments?.putString("invite_type", inviteType)
        }

        private fun create(
            source: String?,
            content: String?,
            associate: Associate?,
            associateTitle: String?,
            moment: PublishSquareMomentLite? = null
        ) = PublishFragment().apply {
            arguments = SensorsBundles.buildFrom(source, null, null, null, null, null).also { args ->
                associate?.let { args.putAssociate(it) }
                // A null value is still put. getString then returns null, and the composer falls
                // back to the draft.
                args.putString("content", content)
                args.putString("associate_title", associateTitle)
                moment?.let { args.putString("moment", Gson().toJson(it)) }
            }
        }
    }
}
