/*
 * Binds one chat text row in one of two modes: bindTextMessage resolves the avatar and name from
 * room, radio and captain maps, and bindPartyMessage resolves them from MemberLite entries. Both
 * modes load the avatar through ImageLoader and render links with setLinkedText, which routes taps
 * to clickedCallBack. That callback opens a BrowserFragment and logs a click event. A long press
 * on the content opens a MessageMenuPopupWindow. The flags passed to it are computed at bind time
 * from the sender's and current user's roles. Each bind replaces the touch listener, so a recycled
 * row always acts on its current message.
 */
package com.dorveria.handshake.feature.groupchat.view.viewholder

import android.annotation.SuppressLint
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.hyphenate.chat.EMClient
import com.dorveria.handshake.R
import com.dorveria.handshake.model4.MemberLite
import com.dorveria.handshake.model4.RadioMember
import com.dorveria.handshake.model4.RoomMember
import com.dorveria.handshake.invitation.model.ChatMessageWrapper
import com.dorveria.handshake.app.report.RoomTypeHelper
import com.dorveria.handshake.tracking.SensorsEventParams
import com.dorveria.handshake.analytics.SensorsTracker
import com.dorveria.handshake.boards.model.CaptainItem
import com.dorveria.handshake.common.text.UrlUtils
import com.dorveria.handshake.common.text.setLinkedText
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.feature.browser.view.fragment.BrowserFragment
import com.dorveria.handshake.feature.maskedball.model.RoleResolver
import com.dorveria.handshake.feature.maskedball.view.popwindow.MessageMenuPopupWindow
import com.dorveria.handshake.feature.popup.view.helper.TextLinkTouchListener
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer

@Suppress("MemberVisibilityCanPrivate")
open class GroupChatTextViewHolder(
    itemView: View,
    private val saAppViewScreenHelper: SensorsEventParams,
    private val pageId: Int,
    private val owner: Boolean
) : BaseViewHolder(itemView) {

    private val avatarView: ImageView? = findView(R.id.groupChat_avatar) as ImageView?
    protected val nameView: TextView? = findView(R.id.groupChat_name) as TextView?
    protected val contentView: TextView? = findView(R.id.groupChat_content) as TextView?
    private val imageOptions: DisplayImageOptions

    companion object {

        /**
         * Returns an avatar URL, checked in order room member, radio member, captain; a null or
         * empty value falls through to the next map. For example, an empty room avatar and a radio
         * avatar "a" give "a". It returns null for an empty id, but can return an empty captain
         * value.
         */
        fun resolveName(
            conversationId: String?,
            roomMembers: HashMap<String, RoomMember>?,
            radioMembers: HashMap<String, RadioMember>?,
            captainItems: HashMap<String, CaptainItem>?
        ): String? {
            if (conversationId.isNullOrEmpty()) {
                return null
            }
            var avatarUrl: String? = roomMembers?.get(conversationId)?.userAvatar
            if (avatarUrl.isNullOrEmpty()) {
                avatarUrl = radioMembers?.get(conversationId)?.userAvatar
            }
            if (avatarUrl.isNullOrEmpty()) {
                avatarUrl = captainItems?.get(conversationId)?.captainAvatar
            }
            return avatarUrl
        }

        /**
         * A nickname from roomMembers wins. Otherwise the radioMembers nickname is used with a
         * fixed suffix appended, and the suffix is added only when that nickname is non-empty.
         */
        fun getDisplayName(
            conversationId: String?,
            roomMembers: HashMap<String, RoomMember>?,
            radioMembers: HashMap<String, RadioMember>?
        ): String? {
            if (conversationId.isNullOrEmpty()) {
                return null
            }
            var nickname = roomMembers?.get(conversationId)?.userNickname
            if (nickname.isNullOrEmpty()) {
                nickname = radioMembers?.get(conversationId)?.userNickname
                if (!nickname.isNullOrEmpty()) {
                    nickname = "$nickname（旁听）"
                }
            }
            return nickname
        }
    }

    /**
     * Same rounding rule as the avatar size halved into a radius, plus a loading placeholder so
     * recycled rows do not briefly show the previous image.
     */
    init {
        val builder = DisplayImageOptions.Builder()
        builder.displayer(RoundedBitmapDisplayer(itemView.resources.getDimensionPixelSize(R.dimen.group_chat_avatar_size) / 2))
        builder.showImageOnLoading(R.drawable.icon_default_avatar)
        builder.showImageForEmptyUri(R.drawable.icon_default_avatar)
        builder.showImageOnFail(R.drawable.icon_default_avatar)
        builder.cacheInMemory(true)
        builder.cacheOnDisk(true)
        imageOptions = builder.build()
    }

    @SuppressLint("ClickableViewAccessibility")
    open fun bindTextMessage(
        groupChatMessageTxt: ChatMessageWrapper,
        roomMembers: HashMap<String, RoomMember>?,
        radioMembers: HashMap<String, RadioMember>?,
        captainItems: HashMap<String, CaptainItem>?,
        roomName: String? = null,
        roomType: String? = null,
        canKickOut: Boolean = false
    ) {
        avatarView?.let {
            ImageLoader.getInstance().displayImage(
                resolveName(groupChatMessageTxt.conversationId, roomMembers, radioMembers, captainItems),
                it,
                imageOptions
            )
        }

        // The name is hidden in this mode but its text is still filled, so subclasses can make it
        // visible without resolving it again.
        nameView?.visibility = View.GONE
        nameView?.text = getDisplayName(groupChatMessageTxt.conversationId, roomMembers, radioMembers)
        contentView?.setLinkedText(groupChatMessageTxt.text, this::clickedCallBack)
        // The sender's role is taken from message.from, while the avatar and name are keyed by
        // conversationId, so these two lookups can use different ids.
        val roleUser = RoleResolver.createRoleUser(groupChatMessageTxt.message?.from, captainItems, roomMembers,
            radioMembers)
        val currentUser = RoleResolver.createRoleUser(EMClient.getInstance().currentUser, captainItems, roomMembers, radioMembers)
        contentView?.setOnTouchListener(TextLinkTouchListener(longClickListener = View.OnLongClickListener {
            groupChatMessageTxt.message?.let { message ->
                val hasMember = RoomTypeHelper.hasMember(groupChatMessageTxt.conversationId, captainItems)
                MessageMenuPopupWindow(
                    pageId,
                    message,
                    RoomTypeHelper.resolveRoomName(groupChatMessageTxt.conversationId, roomMembers, radioMembers),
                    RoomTypeHelper.resolveRoomType(groupChatMessageTxt.conversationId, roomMembers, radioMembers),
                    itemView.context,
                    owner,
                    false,
                    isReadOnly = hasMember,
                    text = roomName,
                    payload = roomType,
                    hideCopy = false,
                    reportable = canKickOut && !owner && !hasMember && (radioMembers?.containsKey(message.from) == true),
                    kickOut = currentUser?.isMember == true && roleUser?.isCrowd == true
                ).showAt(contentView)
            }
            // Returns false after showing the menu, reporting the long click as not consumed.
            false
        }))
    }

    @SuppressLint("ClickableViewAccessibility")
    open fun bindPartyMessage(
        groupChatMessageTxt: ChatMessageWrapper,
        memberLites: HashMap<String, MemberLite>?,
        captainItems: HashMap<String, CaptainItem>?,
        roomType: String?
    ) {
        avatarView?.let {
            ImageLoader.getInstance()
                .displayImage(getNameFromMap(groupChatMessageTxt.conversationId, memberLites, captainItems), it, imageOptions)
        }
        // In party mode the name is shown, and its text comes from MemberLite nicknames with no
        // suffix.
        nameView?.visibility = View.VISIBLE
        nameView?.text = getMessageContent(groupChatMessageTxt.conversationId, memberLites)
        contentView?.setLinkedText(groupChatMessageTxt.text, this::clickedCallBack)
        contentView?.setOnTouchListener(TextLinkTouchListener(longClickListener = View.OnLongClickListener {
            // Party menus use a fixed room type, hide the copy action and pass neither the report
            // nor the kick-out flag.
            groupChatMessageTxt.message?.let { message ->
                MessageMenuPopupWindow(
                    pageId,
                    message,
                    RoomTypeHelper.getEntryName(groupChatMessageTxt.conversationId, memberLites),
                    "party",
                    itemView.context,
                    owner,
                    false,
                    isReadOnly = RoomTypeHelper.hasMember(groupChatMessageTxt.conversationId, captainItems),
                    payload = roomType,
                    hideCopy = true
                ).showAt(contentView)
            }
            false
        }))
    }

    /**
     * Avatar lookup for party rows: MemberLite avatar first, then the captain avatar when the
     * first is null or empty; an empty id returns null.
     */
    private fun getNameFromMap(
        conversationId: String?,
        memberLites: HashMap<String, MemberLite>?,
        captainItems: HashMap<String, CaptainItem>?
    ): String? {
        if (conversationId.isNullOrEmpty()) {
            return null
        }
        var avatarUrl: String? = memberLites?.get(conversationId)?.avatar
        if (avatarUrl.isNullOrEmpty()) {
            avatarUrl = captainItems?.get(conversationId)?.captainAvatar
        }
        return avatarUrl
    }

    /**
     * Returns null when the id is empty or the map is absent, and otherwise the member's nickname,
     * which is also null when there is no entry.
     */
    private fun getMessageContent(conversationId: String?, memberLites: HashMap<String, MemberLite>?): String? {
        if (conversationId.isNullOrEmpty() || memberLites == null) {
            return null
        }
        val memberLite = memberLites[conversationId]
        return memberLite?.nickname
    }

    private fun clickedCallBack(url: String) {
        // The browser gets the URL with an HTTP scheme ensured, while the tracked element_content
        // records the URL exactly as tapped.
        BrowserFragment.newInstance(UrlUtils.withHttpScheme(url)).postShowEvent()
        val properties = HashMap<String, Any>()
        properties["element_content"] = url
        SensorsTracker.trackClick(saAppViewScreenHelper, properties)
    }
}
