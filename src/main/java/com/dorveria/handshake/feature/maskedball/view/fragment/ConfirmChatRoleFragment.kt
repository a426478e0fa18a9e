/*
 * Shows the masked-ball chat role (avatar and nickname) for one application and lets the user
 * change the code name, spend an avatar card to pick a character, or confirm the role. On the
 * first resume while not ready, three requests are zipped after a 300 ms delay, and their combined
 * result sets the card count, the role display, the action button mode and possibly a character
 * selector. Two shared flags gate every network action: `loading` allows one request at a time,
 * and `ready` stays false until the initial load completes. A dialog selection is submitted or
 * cancelled on the server, and confirming posts a `ChatRoleConfirmedEvent` on `RxBus`.
 */
package com.dorveria.handshake.feature.maskedball.view.fragment

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.dorveria.handshake.R
import com.dorveria.handshake.net.model.HttpErrorToastHandler
import com.dorveria.handshake.analytics.bundle.BitmapUtils
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.model.ZipData3
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.feature.maskedball.model.event.ChatRoleConfirmedEvent
import com.dorveria.handshake.feature.maskedball.model.helper.ChatRoleDescriptionHelper
import com.dorveria.handshake.feature.maskedball.view.dialog.CharacterSelectorDialog
import com.dorveria.handshake.network4.RetrofitClient
import com.dorveria.handshake.api2.ApplicationApi
import com.dorveria.handshake.api2.CardApi
import com.dorveria.handshake.model4.CardItem
import com.dorveria.handshake.model4.CardRequest
import com.dorveria.handshake.model4.CardResult
import com.dorveria.handshake.model4.CardStats
import com.dorveria.handshake.model4.ChangeFlag
import com.dorveria.handshake.model4.CharacterAction
import com.dorveria.handshake.model4.ChatInvite
import com.dorveria.handshake.model4.Character
import java.util.concurrent.TimeUnit
import androidx.core.text.HtmlCompat
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import rx.Observable
import rx.functions.Action0
import rx.functions.Action1
import rx.functions.Func1
import rx.functions.Func3
import rx.schedulers.Schedulers

class ConfirmChatRoleFragment : AvatarBaseFragment() {

    private var subtitleView: TextView? = null
    private var avatarView2: ImageView? = null
    private var imageOptions: DisplayImageOptions? = null
    /**
     * Set true only when the zipped initial load completes and reset to false on its error, so the
     * next `onResume` retries the load.
     */
    private var ready = false
    private var actionButton: TextView? = null
    private var hintView: TextView? = null
    /**
     * Set before each request and cleared in `doAfterTerminate`, so a second tap while a request
     * runs is ignored.
     */
    private var loading = false
    /**
     * Holds the selector dialog's subscription, which is kept apart from `addSubscription`, so it
     * is disposed by hand in `onReset` and before a new selector opens.
     */
    private var selectorSubscription: Disposable? = null
    private var applicationId: String? = null
    private var topicId: String? = null
    /**
     * Taken from `CardItem.num` on load (0 when absent) and decremented locally after each
     * successful card spend.
     */
    private var cardCount = 0

    /**
     * Packs the three zipped responses in request order; only the chat invite is non-null.
     */
    private object ResultZipper : Func3<ChatInvite, CardItem?, List<Character>?, ZipData3<ChatInvite, CardItem?, List<Character>?>> {
        override fun call(t1: ChatInvite, t2: CardItem?, t3: List<Character>?): ZipData3<ChatInvite, CardItem?, List<Character>?> =
            ZipData3(t1, t2, t3)
    }

    /**
     * Yields null when the stats carry no avatar card, which `loadChatRoleData` then treats as
     * zero cards.
     */
    private object CardMapper : Func1<CardStats, CardItem?> {
        override fun call(response: CardStats): CardItem? = response.avatarCard
    }

    private object CharacterListMapper : Func1<CardResult?, List<Character>?> {
        override fun call(response: CardResult?): List<Character>? = response?.characters
    }

    companion object Factory {
        /**
         * The bundle keys must match those read back in `onReadArguments`.
         */
        fun newInstance(applicationId: String, topicId: String): ConfirmChatRoleFragment {
            return ConfirmChatRoleFragment().apply {
                arguments = Bundle().apply {
                    putString("param_application_id", applicationId)
                    putString("param_topic_id", topicId)
                }
            }
        }
    }

    override fun getLayoutId(): Int = R.layout.fragment_maskedball_confirm_chat_role

    override fun onInitViews(savedInstanceState: Bundle?) {
        super.onInitViews(savedInstanceState)
        setupDescription()
        avatarView2 = findViewById(R.id.iv_avatar)
        subtitleView = findViewById(R.id.tv_subtitle)
        actionButton = findViewById(R.id.btn_action)
        hintView = findViewById(R.id.tv_hint)
        actionButton?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(itemViewType: Int, view: View?) {
                // A tag of true means the button spends an avatar card; otherwise it changes the code name
                if (view?.tag == true) {
                    // Spends an avatar card for the topic; on success the card count drops by one
                    // and the selector opens with the returned characters.
                    setupBackButton()
                } else {
                    (parentFragment as? ChatRoleHostFragment)?.updateTitle("换个代号")
                    // Requests a fresh role with the change flag set to true; the result replaces
                    // the shown avatar and nickname and recomputes the button.
                    refreshChatRole()
                }
            }
        })
        findViewById<TextView>(R.id.tv_btn_confirm).setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(itemViewType: Int, view: View?) {
                // Sends the change flag as false, keeping the current role, and announces the
                // confirmed chat if a chat id comes back.
                consumeAvatarCard()
            }
        })
        (parentFragment as? ChatRoleHostFragment)?.updateTitle(getString(R.string.confirm_chat_role_title))
    }

    override fun onReadArguments(bundle: Bundle?) {
        super.onReadArguments(bundle)
        // Half the small avatar dimension is passed to `BitmapUtils.buildOptions` together with
        // the placeholder drawable; both are used for every avatar load.
        val avatarSize = resources.getDimensionPixelOffset(R.dimen.avatar_size_small) / 2
        val defaultAvatarDrawable = ContextCompat.getDrawable(requireContext(), R.color.avatar_placeholder)
        imageOptions = BitmapUtils.buildOptions(avatarSize, defaultAvatarDrawable)
        applicationId = arguments?.getString("param_application_id")
        topicId = arguments?.getString("param_topic_id")
    }

    private fun setupDescription() {
        findViewById<TextView>(R.id.tv_description).text =
            HtmlCompat.fromHtml(ChatRoleDescriptionHelper.getDescription(requireContext()), HtmlCompat.FROM_HTML_MODE_LEGACY)
    }

    /**
     * Chooses between two button modes. When `maybeForbidden` is true, or no cards remain, the
     * button changes the code name (tag false) and is enabled only if `maybeForbidden` is true.
     * Otherwise it spends a card (tag true). For example, false with 0 cards gives a disabled
     * button, true with 3 cards an enabled change button, and false with 2 cards the card button
     * with a hint showing 2.
     */
    private fun updateActionButton(maybeForbidden: Boolean?) {
        val button = actionButton ?: return
        if (maybeForbidden == true || cardCount <= 0) {
            button.setBackgroundResource(R.drawable.bg_maskedball_card_use_state)
            button.text = getString(R.string.chat_avatar_modify_text)
            button.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_chat_avatar_modify, 0)
            button.setTextColor(ContextCompat.getColorStateList(button.context, R.color.zihe_grey_slate_gray))
            button.tag = false
            button.isEnabled = maybeForbidden ?: false
            hintView?.text = String.format(getString(R.string.chat_avatar_modify_limit))
            return
        }

        button.setBackgroundResource(R.drawable.bg_maskedball_card_use_now)
        button.text = String.format(getString(R.string.give_me_more_avatars))
        button.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0)
        button.setTextColor(ContextCompat.getColor(button.context, R.color.zihe_common_blue_general))
        button.tag = true
        button.isEnabled = true
        hintView?.text = String.format(getString(R.string.consume_avatar_card_hint), cardCount)
    }

    /**
     * Called after a card is spent: the hint always shows the new count, and the button is
     * switched off only once the count reaches zero, otherwise it stays as it was.
     */
    private fun refreshCardHints() {
        hintView?.text = String.format(getString(R.string.consume_avatar_card_hint), cardCount)
        val button = actionButton ?: return
        if (cardCount > 0) {
            return
        }
        button.setBackgroundResource(R.drawable.bg_maskedball_card_use_state)
        button.text = "头像卡用完了"
        button.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0)
        button.setTextColor(ContextCompat.getColorStateList(button.context, R.color.zihe_grey_slate_gray))
        button.tag = false
        button.isEnabled = false
    }

    /**
     * The selector subscription is not covered by `addSubscription`, so it is released here.
     */
    override fun onReset() {
        super.onReset()
        disposeSelector()
    }

    /**
     * Leaves the field set, so calling it again on an already disposed subscription does nothing.
     */
    private fun disposeSelector() {
        val subscription = selectorSubscription
        if (subscription != null && !subscription.isDisposed) {
            subscription.dispose()
        }
    }

    override fun onResume() {
        super.onResume()
        if (!ready) {
            // Each resume before the first successful load schedules another attempt; `loading` in
            // `loadChatRoleData` stops overlapping attempts.
            addSubscription(bindToLifecycle(Observable.timer(300L, TimeUnit.MILLISECONDS))
                .subscribe(Action1<Long> { loadChatRoleData() }, IgnoreThrowableAction()))
        }
    }

    private fun applyResult(chatInvite: ChatInvite) {
        applyRoleInfo(chatInvite)
        updateActionButton(chatInvite.isPossibleChange)
    }

    private fun loadAvatarImage(url: String?) {
        ImageLoader.getInstance().displayImage(url, avatarView2, imageOptions)
    }

    private fun setSubtitle(subtitle: String?) {
        subtitleView?.text = subtitle
    }

    /**
     * Zip emits a single item only after all three requests emit, so any one failure fails the
     * whole load and shows an error toast.
     */
    private fun loadChatRoleData() {
        if (loading) {
            return
        }

        loading = true
        // `onNext` runs before `doOnCompleted`, so the screen is filled in before `ready` turns
        // true.
        addSubscription(bindToLifecycle(zipRequests())
            .doOnError(Action1<Throwable> { ready = false })
            .doOnCompleted(Action0 { ready = true })
            .doAfterTerminate(Action0 { loading = false })
            .subscribe(Action1<ZipData3<ChatInvite, CardItem?, List<Character>?>> {
                cardCount = it.data2?.num ?: 0
                applyResult(it.data1)
                val characters = it.data3
                // A non-empty character list from the server opens the selector right away, before
                // any card is spent in this session.
                if (!characters.isNullOrEmpty()) {
                    showSelector(characters)
                }
            }, HttpErrorToastHandler(this)))
    }

    private fun refreshChatRole() {
        if (!ready || loading) {
            return
        }

        loading = true
        addSubscription(bindToLifecycle(requestAvatarCard(true))
            .doAfterTerminate(Action0 { loading = false })
            .subscribe(Action1<ChatInvite> { applyResult(it) }, HttpErrorToastHandler(this)))
    }

    private fun consumeAvatarCard() {
        if (!ready || loading) {
            return
        }

        loading = true
        addSubscription(bindToLifecycle(requestAvatarCard(false))
            .doAfterTerminate(Action0 { loading = false })
            .subscribe(Action1<ChatInvite> {
                // The event is posted only for a non-empty chat id; the parent's hash code (0
                // without a parent) tells listeners which host it belongs to.
                if (it?.chatId?.isNotEmpty() == true) {
                    RxBus.post(ChatRoleConfirmedEvent(parentFragment?.hashCode() ?: 0, it.chatId, it.userNickname, it.inviteInfo))
                }
            }, HttpErrorToastHandler(this)))
    }

    private fun setupBackButton() {
        if (!ready || loading) {
            return
        }

        loading = true
        addSubscription(bindToLifecycle(buildAvatarCardRequest())
            .doAfterTerminate(Action0 { loading = false })
            .subscribe(Action1<CardResult> {
                // Only `ok == true` counts as a spent card; null or false leaves `cardCount`
                // unchanged and shows a toast.
                if (it.ok == true) {
                    cardCount -= 1
                    refreshCardHints()
                    showSelector(it.characters)
                } else {
                    showToast("抱歉，暂时没有新的头像，下次在用头像卡吧")
                }
            }, HttpErrorToastHandler(this)))
    }

    /**
     * A selected character is submitted; an error or a completion without a selection submits
     * null, which cancels on the server. The toast runs after any of these three outcomes.
     */
    private fun showSelector(characters: List<Character>) {
        disposeSelector()
        selectorSubscription = CharacterSelectorDialog.newInstance(characters).awaitSelection()
            .doAfterTerminate(Action { showToast("已使用1张头像卡") })
            .subscribe(Consumer<Character> { submitSelection(it) },
                Consumer<Throwable> { submitSelection(null) },
                Action { submitSelection(null) })
    }

    /**
     * Each request builder only subscribes on the io scheduler; `bindToLifecycle` wraps the result
     * at the call sites.
     */
    private fun buildChatRoleRequest(): Observable<ChatInvite> {
        return RetrofitClient.getInstance().create(ApplicationApi::class.java)
            .getApplicationChat(null, applicationId)
            .subscribeOn(Schedulers.io())
    }

    private fun buildConfigRequest(): Observable<CardItem?> {
        return RetrofitClient.getInstance().create(CardApi::class.java)
            .getReceivedCards(null, null, null)
            .map(CardMapper)
            .subscribeOn(Schedulers.io())
    }

    private fun buildCharacterListRequest(): Observable<List<Character>?> {
        return RetrofitClient.getInstance().create(CardApi::class.java)
            .getApplicationCharacters(null, applicationId)
            .map(CharacterListMapper)
            .subscribeOn(Schedulers.io())
    }

    /**
     * Combines the role, card stats and character list into one result for `loadChatRoleData`.
     */
    private fun zipRequests(): Observable<ZipData3<ChatInvite, CardItem?, List<Character>?>> {
        return Observable.zip(buildChatRoleRequest(), buildConfigRequest(), buildCharacterListRequest(), ResultZipper)
    }

    /**
     * `change` true asks for a new code name; false confirms the current role.
     */
    private fun requestAvatarCard(change: Boolean): Observable<ChatInvite> {
        return RetrofitClient.getInstance().create(ApplicationApi::class.java)
            .updateApplicationChat(null, applicationId, ChangeFlag().apply { setChange(change) })
            .subscribeOn(Schedulers.io())
    }

    /**
     * Shares the `ready`/`loading` guard, so a selection that arrives while another request runs,
     * or before the first load completes, is dropped. The returned role is shown only for a real
     * selection, and errors are ignored without a toast.
     */
    private fun submitSelection(character: Character?) {
        if (!ready || loading) {
            return
        }

        loading = true
        addSubscription(bindToLifecycle(buildSubmitRequest(character))
            .doAfterTerminate(Action0 { loading = false })
            .subscribe(Action1<ChatInvite> { chatInvite ->
                if (character != null && chatInvite != null) {
                    applyRoleInfo(chatInvite)
                }
            }, IgnoreThrowableAction()))
    }

    private fun buildAvatarCardRequest(): Observable<CardResult> {
        return RetrofitClient.getInstance().create(CardApi::class.java)
            .expendUserCard(null, CardRequest().apply {
                this.setTopicId(this@ConfirmChatRoleFragment.topicId)
                // The card type is sent as the literal `avatar_card` together with the topic id
                // read from the arguments.
                setCardType("avatar_card")
            })
            .subscribeOn(Schedulers.io())
    }

    private fun buildSubmitRequest(character: Character?): Observable<ChatInvite> {
        return RetrofitClient.getInstance().create(CardApi::class.java)
            .updateApplicationCharacter(null, applicationId, CharacterAction().apply {
                // A null character maps to the "cancel" action with a null `characterId`.
                setAction(if (character != null) "submit" else "cancel")
                characterId = character?.characterId
            })
            .subscribeOn(Schedulers.io())
    }

    /**
     * Shared by the initial load, the change request and a character submission; the avatar loads
     * through `ImageLoader` with the options built in `onReadArguments`.
     */
    private fun applyRoleInfo(chatInvite: ChatInvite) {
        loadAvatarImage(chatInvite.userAvatar)
        setSubtitle(chatInvite.userNickname)
    }
}
