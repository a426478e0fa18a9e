/*
 * Shows a new user their assigned character's avatar and name, then opens the group chat detail
 * screen with auto join of the conference enabled. This happens after a 6-second countdown or on a
 * tap anywhere on the root layout. The arguments carry three ids as strings and the character and
 * SaTopic as Gson JSON. A non-null SaTopic is sent to the tracker while the arguments are read.
 * Because the class extends AvatarBaseFragment, the base class's board avatar load also runs in
 * super.onInitViews.
 */
package com.dorveria.handshake.feature.maskedball.view.fragment

import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.google.gson.Gson
import com.dorveria.handshake.R
import com.dorveria.handshake.analytics.bundle.BitmapUtils
import com.dorveria.handshake.common.BackPressHandler
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.feature.groupchat.view.fragment.GroupChatDetailFragment
import com.dorveria.handshake.feature.maskedball.model.SaTopic
import com.dorveria.handshake.model4.Character
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader

class ShowNewUserChatRoleFragment : AvatarBaseFragment(), BackPressHandler {

    companion object {

        /**
         * Gson serialises a null saTopic as "null", which parses back to null, so no tracking
         * report is sent for it.
         */
        fun newInstance(
                topicId: String,
                applicationId: String,
                chatId: String,
                character: Character,
                saTopic: SaTopic?
        ): ShowNewUserChatRoleFragment {
            val fragment = ShowNewUserChatRoleFragment()
            val arg = Bundle()
            arg.putString("param_topic_id", topicId)
            arg.putString("param_application_id", applicationId)
            arg.putString("param_chat_id", chatId)
            arg.putString("param_character", Gson().toJson(character))
            arg.putString("param_sa_topic", Gson().toJson(saTopic))
            fragment.setArguments(arg)
            return fragment
        }
    }

    private var topicId: String? = null
    private var applicationId: String? = null
    private var chatId: String? = null
    private var character: Character? = null
    private var rootLayout: ConstraintLayout? = null
    private var avatarView4: ImageView? = null
    private var closeView: ImageView? = null
    private var nameView: TextView? = null
    private var avatarOptions2: DisplayImageOptions? = null
    private var countdownTimer: CountDownTimer? = null
    private var countdownView: TextView? = null

    /**
     * Returns true on every call, whatever the state.
     */
    override fun onBackPressed(): Boolean {
        return true
    }

    /**
     * Cancels the countdown so it cannot open the chat screen after a reset.
     */
    override fun onReset() {
        super.onReset()
        countdownTimer?.cancel()
    }

    override fun onReadArguments(bundle: Bundle?) {
        super.onReadArguments(bundle)
        // Uses half of margin_144 as the avatar size, independent of avatarSizeRes; a 288 px
        // offset gives 144.
        val size = (resources.getDimensionPixelOffset(R.dimen.margin_144) / 2)
        avatarOptions2 = BitmapUtils.buildOptions(size, ContextCompat.getDrawable(requireContext(), R.color.avatar_placeholder))

        applicationId = arguments?.getString("param_application_id")
        topicId = arguments?.getString("param_topic_id")
        chatId = arguments?.getString("param_chat_id")
        character = arguments?.getString("param_character")?.let { Gson().fromJson(it, Character::class.java) }
        arguments?.getString("param_sa_topic")?.let {
            Gson().fromJson(it, SaTopic::class.java)?.let {
                reportSaTopic(it)
            }
        }
    }

    override fun onInitViews(bundle: Bundle?) {
        super.onInitViews(bundle)
        avatarView4 = findView(R.id.role_avatar_view) as ImageView?
        nameView = findView(R.id.name_view) as TextView?
        countdownView = findView(R.id.countdown_view) as TextView?
        rootLayout = findView(R.id.root_layout) as ConstraintLayout?
        rootLayout?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(viewId: Int, view: View) {
                countdownTimer?.cancel()
                setupBackButton()
            }
        })
        // Cancels any earlier timer before replacing it, so repeated view setup does not leave two
        // timers that both navigate.
        countdownTimer?.cancel()
        countdownTimer = object : CountDownTimer(6000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // Shows whole seconds left, truncated, as "( n )".
                countdownView?.text = "( " + (millisUntilFinished/1000) + " )"
            }
            override fun onFinish() {
                setupBackButton()
            }
        }.start()
        bindCharacter()
        // The close button is hidden, so leaving happens through a tap or the countdown.
        closeView = findView(R.id.close_view) as ImageView?
        closeView?.visibility = View.GONE
    }

    /**
     * Opens GroupChatDetailFragment only when all three ids are present and non-empty; otherwise
     * nothing happens and the screen stays.
     */
    private fun setupBackButton() {
        val topicId = topicId ?: return
        val applicationId = applicationId ?: return
        val chatId = chatId ?: return
        if (topicId.isNullOrEmpty() || applicationId.isNullOrEmpty() || chatId.isNullOrEmpty() ) return
        GroupChatDetailFragment.newInstance(
                topicId = topicId,
                applicationId = applicationId,
                chatId = chatId,
                enableCreateOrJoinConferenceAutomatically = true
        ).postShowEvent()
    }

    /**
     * Fills the tracker fields with this page name and the topic's id, name, type, start date and
     * duration, then sends one track call.
     */
    private fun reportSaTopic(saTopic: SaTopic) {
        tracker.pageName = "新手抢空位头像"
        tracker.topicId = saTopic.id
        tracker.topicName = saTopic.name
        tracker.topicSort = saTopic.topicType
        tracker.startTime = saTopic.startDate
        tracker.chatDuration = saTopic.duration
        tracker.track()
    }

    /**
     * A null character passes null for both the avatar URL and the name.
     */
    private fun bindCharacter() {
        loadAvatar(character?.avatar)
        setNameText(character?.name)
    }

    private fun loadAvatar(avatarUrl: String?) {
        ImageLoader.getInstance().displayImage(avatarUrl, avatarView4, avatarOptions2)
    }

    private fun setNameText(nameText: String?) {
        nameView?.setText(nameText)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_new_user_show_role
    }


}
