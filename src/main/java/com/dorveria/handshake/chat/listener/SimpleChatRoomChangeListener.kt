/*
 * Logs the name of each chat room callback through one private helper and ignores every argument.
 * Subclasses can override individual events and keep logging for the others.
 */
package com.dorveria.handshake.chat.listener

import com.hyphenate.EMChatRoomChangeListener
import com.dorveria.handshake.common.DebugLog

open class SimpleChatRoomChangeListener : EMChatRoomChangeListener {

  /**
   * The tag comes from SimpleChatRoomChangeListener::class rather than the runtime class. Every
   * subclass therefore still logs under "SimpleChatRoomChangeListener".
   */
  private val tag = SimpleChatRoomChangeListener::class.java.simpleName

  /**
   * Each override below goes through this helper, so changing the log level or format here affects
   * all of them.
   */
  private fun log(message: String) = DebugLog.debug(tag, message)

  override fun onAdminAdded(roomId: String?, admin: String?) = log("onAdminAdded")

  override fun onAdminRemoved(roomId: String?, admin: String?) = log("onAdminRemoved")

  override fun onAllMemberMuteStateChanged(roomId: String?, muted: Boolean) {
    log("onAllMemberMuteStateChanged")
  }

  override fun onAnnouncementChanged(roomId: String?, announcement: String?) {
    log("onAnnouncementChanged")
  }

  override fun onChatRoomDestroyed(roomId: String?, roomName: String?) {
    log("onChatRoomDestroyed")
  }

  override fun onMemberExited(roomId: String?, roomName: String?, member: String?) =
      log("onMemberExited")

  override fun onMemberJoined(roomId: String?, member: String?) = log("onMemberJoined")

  override fun onMuteListAdded(roomId: String?, mutes: MutableList<String>?, muteExpire: Long) {
    log("onMuteListAdded")
  }

  override fun onMuteListRemoved(roomId: String?, mutes: MutableList<String>?) =
      log("onMuteListRemoved")

  override fun onOwnerChanged(roomId: String?, newOwner: String?, oldOwner: String?) =
      log("onOwnerChanged")

  /**
   * The integer reason code is not logged either, so the log cannot show why the removal happened.
   */
  override fun onRemovedFromChatRoom(
      reason: Int,
      roomId: String?,
      roomName: String?,
      participant: String?
  ) = log("onRemovedFromChatRoom")

  override fun onWhiteListAdded(roomId: String?, whitelist: MutableList<String>?) =
      log("onWhiteListAdded")

  override fun onWhiteListRemoved(roomId: String?, whitelist: MutableList<String>?) =
      log("onWhiteListRemoved")
}
