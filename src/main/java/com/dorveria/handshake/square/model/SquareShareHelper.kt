/*
 * Offers share channels for square posts and carries out the chosen one: a WeChat message or
 * moment, copying the link, or sending it to an in-app friend. shareItem dispatches on the channel
 * id. It returns early without tracking when a required value is missing. Otherwise it records an
 * analytics event, using shareItemLabel to turn the same id into a label. Ids it does not know are
 * ignored and not tracked.
 */
package com.dorveria.handshake.square.model

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import com.dorveria.handshake.share.ShareChannel
import com.dorveria.handshake.wechat.WeixinHelper
import com.dorveria.handshake.common.view.fragment.FDFragment
import com.dorveria.handshake.feature.common.model.helper.UserSession
import com.dorveria.handshake.feature.groupchat.view.fragment.SelectFriendListFragment
import com.dorveria.handshake.feature.maskedball.model.ShareInfo
import com.dorveria.handshake.feature.share.view.ShareDialog
import com.dorveria.third.sensorsanalytics.SensorsAnalytics
import io.reactivex.subjects.MaybeSubject
import java.util.HashMap

object SquareShareHelper {
// 分享

/**
 * 带有内置牵手的分享
 */
private fun shareItems(): List<ShareChannel> {
    // This order is the order passed to ShareDialog.
    return listOf(
            ShareChannel.friendInviteChannel(),
            ShareChannel.wechatMessageChannel(),
            ShareChannel.wechatMomentChannel(),
            ShareChannel.copyLinkChannel()
    )
}

fun shareDialog(): MaybeSubject<String> {
    return ShareDialog.create(shareItems()).getResultSubject()
}

/**
 * 分享
 */
fun shareItem(fragment: FDFragment?, shareItemId: String, shareTitle: String?, shareDescription: String?, momentTitle: String?, thumbUrl: String?, targetUrl: String?,url: String?, avatar: String?, title: String?, description: String?, topicId: String?, topicName: String?, contentId: String?, friendId: String?) {
    // A null fragment aborts, since the WeChat calls need its hashId and copying needs its
    // context.
    if (fragment == null) {
        return
    }
    // Set only for unknown ids, so that they skip tracking.
    var skip = false
    when (shareItemId) {
        "wechat_single_message" -> {
            if (url.isNullOrEmpty()) {
                return
            }
            WeixinHelper.getInstance().shareWebpageFromUrl(url, shareTitle, shareDescription, thumbUrl, false, fragment.hashId)
        }
        "wechat_moment" -> {
            if (url.isNullOrEmpty()) {
                return
            }
            // Moments pass momentTitle as both the title and the description.
            WeixinHelper.getInstance().shareWebpageFromUrl(url, momentTitle, momentTitle, thumbUrl, true, fragment.hashId)
        }
        "copy_url" -> {
            if (url.isNullOrEmpty()) {
                return
            }
            val clipboard = fragment.context?.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
            // Without a clipboard service nothing is copied and no toast is shown, yet the share
            // is still tracked below.
            if (clipboard != null) {
                clipboard.primaryClip = ClipData.newPlainText("Text", url)
                fragment.showShortToast("已拷贝帖子链接到剪贴板")
            }
        }
        "hand_shake_friend" -> {
            // If requireLogin returns false, the call ends before the friend picker opens and
            // before tracking.
            if (!UserSession.requireLogin()) {
                return
            }
            if (targetUrl.isNullOrEmpty()) {
                return
            }
            val shareInfo = ShareInfo(avatar, description, title, thumbUrl, targetUrl)
            SelectFriendListFragment.create(sharePostInfo = shareInfo).start()

        }
        else -> {
            skip = true
        }
    }
    if (!skip) {
        // The channel label becomes invite_source, and every handled id has one.
        shareItemLabel(shareItemId)?.let {
            trackShare(it, topicId, topicName, contentId, friendId)
        }
    }
}

/**
 * Maps the four handled channel ids to Chinese labels; any other id gives null.
 */
fun shareItemLabel(shareItemId: String): String? {
    return when (shareItemId) {
        "wechat_single_message" -> "微信"
        "wechat_moment" -> "朋友圈"
        "copy_url" -> "链接"
        "hand_shake_friend" -> "私信"
        else -> null
    }
}

fun trackShare(shareSource: String, topicId: String?, topicName: String?, contentId: String?, friendId: String?) {
    // Events are sent only for a non-empty contentId. The other values go into the map even when
    // they are null.
    if (!contentId.isNullOrEmpty()) {
        val sa = SensorsAnalytics.getInstance()
        val properties = HashMap<String, Any?>()
        properties["userID"] = UserSession.account?.uid
        properties["invite_source"] = shareSource
        properties["topic_id"] = topicId
        properties["topic_name"] = topicName
        properties["content_id"] = contentId
        properties["friend_id"] = friendId
        sa.track2("squareShare", properties)

    }
}
}
