/*
 * Decides, for the two group chat detail fragments, whether to show the group permission request
 * dialog, and for the plain group chat also when to join the conference automatically. Both entry
 * points return at once unless the host is resumed, visible and not being removed. The dialog tag
 * combines the dialog class, topic id, chat id and host class. Every show and the automatic join
 * first look that tag up in the host's parent fragment manager, so one host and chat does not
 * stack a second dialog.
 */
package com.dorveria.handshake.feature.maskedball.view.dialogfragment

import com.dorveria.handshake.feature.biggroupchat.view.fragment.BigGroupChatDetailFragment
import com.dorveria.handshake.feature.groupchat.view.fragment.GroupChatDetailFragment

/**
 * 在 GroupChatDetailFragment 和 BigGroupChatDetailFragment 中
 * 按需显示群聊权限请求对话框。
 */
object GroupChatDialogHelper {

    fun showGroupChatDialog(hostFragment: GroupChatDetailFragment) {
        if (!hostFragment.isResumed || !hostFragment.isVisible || hostFragment.isRemoving) return
        val topicId = hostFragment.topicId
        val chatId = hostFragment.chatId
        val dialogTag = RequestPermissionsForGroupChatDialogFragment::class.java.name + "@topicId:" + topicId + ",chatId:" + chatId + ",from:" + GroupChatDetailFragment::class.java.name
        // The bottom bar flag marks the first pass. The first call shows the bar and prompts when
        // permissions are missing. Every later call, or a first call with all permissions granted,
        // goes to the automatic join instead.
        if (!hostFragment.isBottomBarVisible) {
            hostFragment.setBottomBarVisible(true)
            if (!RequestPermissionsForGroupChatDialogFragment.hasAllPermissions(hostFragment.activity)) {
                showGroupPermissionDialog(hostFragment, dialogTag, topicId, chatId)
            } else {
                showFallbackIfAbsent(hostFragment, dialogTag)
            }
        } else {
            showFallbackIfAbsent(hostFragment, dialogTag)
        }
    }

    private fun showFallbackIfAbsent(fragment: GroupChatDetailFragment, tag: String) {
        // The next step, the automatic join, runs only when no permission dialog with this tag is
        // attached.
        if (null == fragment.parentFragmentManager.findFragmentByTag(tag)) {
            fragment.joinConferenceAutomatically()
        }
    }

    private fun showGroupPermissionDialog(fragment: GroupChatDetailFragment, tag: String, topicId: String?, chatId: String?) {
        if (null == fragment.parentFragmentManager.findFragmentByTag(tag)) {
            RequestPermissionsForGroupChatDialogFragment.newInstance(topicId, chatId, true)
                    .show(fragment.parentFragmentManager, tag)
        }
    }

    fun showBigGroupChatDialog(hostFragment: BigGroupChatDetailFragment) {
        if (!hostFragment.isResumed || !hostFragment.isVisible || hostFragment.isRemoving) return
        val topicId = hostFragment.topicId
        val chatId = hostFragment.chatId
        val dialogTag = RequestPermissionsForGroupChatDialogFragment::class.java.name + "@topicId:" + topicId + ",chatId:" + chatId + ",from:" + BigGroupChatDetailFragment::class.java.name
        // Only the call that first marks the dialog as considered can prompt. Unlike the group chat
        // path, there is no fallback here.
        if (!hostFragment.isDialogShowing) {
            hostFragment.isDialogShowing = true
            if (!RequestPermissionsForGroupChatDialogFragment.hasAllPermissions(hostFragment.activity)) {
                showBigGroupPermissionDialog(hostFragment, dialogTag, topicId, chatId)
            }
        }
    }

    private fun showBigGroupPermissionDialog(fragment: BigGroupChatDetailFragment, tag: String, topicId: String?, chatId: String?) {
        if (null == fragment.parentFragmentManager.findFragmentByTag(tag)) {
            RequestPermissionsForGroupChatDialogFragment.newInstance(topicId, chatId).show(fragment.parentFragmentManager, tag)
        }
    }
}
