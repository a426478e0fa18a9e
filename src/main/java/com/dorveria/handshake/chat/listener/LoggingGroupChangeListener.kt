/*
 * Implements the Hyphenate group change callbacks by writing one debug line per event under a
 * caller-supplied tag. Each line names the event and echoes every argument. Because the class is
 * open, a subclass can override just the events it acts on and inherit logging for the rest. Three
 * callbacks are exceptions and write nothing: the all-member mute change and the two whitelist
 * changes.
 */
package com.dorveria.handshake.chat.listener

import com.hyphenate.EMGroupChangeListener
import com.hyphenate.chat.EMMucSharedFile
import com.dorveria.handshake.common.DebugLog

/**
 * The tag is the only state, fixed per instance; each logging callback passes it unchanged to
 * DebugLog.debug.
 */
open class LoggingGroupChangeListener(private val tag: String) : EMGroupChangeListener {

  /**
   * Null arguments appear as the text "null" through string templates, e.g. onAdminAdded(null,
   * "bob") logs "onAdminAdded: groupId = null, administrator = bob".
   */
  override fun onAdminAdded(groupId: String?, administrator: String?) {
    DebugLog.debug(tag, "onAdminAdded: groupId = $groupId, administrator = $administrator")
  }

  override fun onAdminRemoved(groupId: String?, administrator: String?) {
    DebugLog.debug(tag, "onAdminRemoved: groupId = $groupId, administrator = $administrator")
  }

  override fun onAnnouncementChanged(groupId: String?, announcement: String?) {
    DebugLog.debug(tag, "onAnnouncementChanged: groupId = $groupId, announcement = $announcement")
  }

  override fun onAutoAcceptInvitationFromGroup(
      groupId: String?,
      inviter: String?,
      inviteMessage: String?
  ) {
    DebugLog.debug(
        tag,
        "onAutoAcceptInvitationFromGroup: groupId = $groupId, inviter = $inviter, inviteMessage = $inviteMessage")
  }

  override fun onGroupDestroyed(groupId: String?, groupName: String?) {
    DebugLog.debug(tag, "onGroupDestroyed: groupId = $groupId, groupName = $groupName")
  }

  override fun onInvitationAccepted(groupId: String?, invitee: String?, reason: String?) {
    DebugLog.debug(tag, "onInvitationAccepted: groupId = $groupId, invitee = $invitee, reason = $reason")
  }

  override fun onInvitationDeclined(groupId: String?, invitee: String?, reason: String?) {
    DebugLog.debug(tag, "onInvitationDeclined: groupId = $groupId, invitee = $invitee, reason = $reason")
  }

  override fun onInvitationReceived(groupId: String?, groupName: String?, inviter: String?, reason: String?) {
    DebugLog.debug(
        tag,
        "onInvitationReceived: groupId = $groupId, groupName = $groupName, inviter = $inviter, reason = $reason")
  }

  override fun onMemberExited(groupId: String?, member: String?) {
    DebugLog.debug(tag, "onMemberExited: groupId = $groupId, member = $member")
  }

  override fun onMemberJoined(groupId: String?, member: String?) {
    DebugLog.debug(tag, "onMemberJoined: groupId = $groupId, member = $member")
  }

  /**
   * The mutes list is rendered through its toString, and muteExpire is a primitive Long printed as
   * its plain number.
   */
  override fun onMuteListAdded(groupId: String?, mutes: MutableList<String>?, muteExpire: Long) {
    DebugLog.debug(tag, "onMuteListAdded: groupId = $groupId, mutes = $mutes, muteExpire = $muteExpire")
  }

  override fun onMuteListRemoved(groupId: String?, mutes: MutableList<String>?) {
    DebugLog.debug(tag, "onMuteListRemoved: groupId = $groupId, mutes = $mutes")
  }

  override fun onOwnerChanged(groupId: String?, newOwner: String?, oldOwner: String?) {
    DebugLog.debug(tag, "onOwnerChanged: groupId = $groupId, newOwner = $newOwner, oldOwner = $oldOwner")
  }

  override fun onRequestToJoinAccepted(groupId: String?, groupName: String?, accepter: String?) {
    DebugLog.debug(tag, "onRequestToJoinAccepted: groupId = $groupId, groupName = $groupName, accepter = $accepter")
  }

  override fun onRequestToJoinDeclined(groupId: String?, groupName: String?, decliner: String?, reason: String?) {
    DebugLog.debug(tag, "onRequestToJoinDeclined: groupId = $groupId, groupName = $groupName, decliner = $decliner, reason = $reason")
  }

  override fun onRequestToJoinReceived(groupId: String?, groupName: String?, applicant: String?, reason: String?) {
    DebugLog.debug(tag, "onRequestToJoinReceived: groupId = $groupId, groupName = $groupName, applicant = $applicant, reason = $reason")
  }

  /**
   * The shared file is logged through its own toString, so what this line shows depends on how
   * EMMucSharedFile renders itself.
   */
  override fun onSharedFileAdded(groupId: String?, file: EMMucSharedFile?) {
    DebugLog.debug(tag, "onSharedFileAdded: groupId = $groupId, sharedFile = $file")
  }

  override fun onSharedFileDeleted(groupId: String?, fileId: String?) {
    DebugLog.debug(tag, "onSharedFileDeleted: groupId = $groupId, fileId = $fileId")
  }

  override fun onUserRemoved(groupId: String?, groupName: String?) {
    DebugLog.debug(tag, "onUserRemoved: groupId = $groupId, groupName = $groupName")
  }

  /**
   * Unlike the other callbacks, this one and the two whitelist callbacks below produce no log
   * output, so a subclass that needs these events must override them itself.
   */
  override fun onAllMemberMuteStateChanged(groupId: String?, muted: Boolean) {
    // Do nothing for group all member mute state changed
  }

  override fun onWhiteListAdded(groupId: String?, whitelist: MutableList<String>?) {
    // Do nothing for group white list added
  }

  override fun onWhiteListRemoved(groupId: String?, whitelist: MutableList<String>?) {
    // Do nothing for group white list removed
  }
}
