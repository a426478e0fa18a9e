/*
 * Logs only the name of each message callback, under a tag that defaults to
 * "SimpleEMMessageListener". The message lists and change info are ignored, so no message content
 * reaches the log. Being open, the class lets subclasses override selected callbacks.
 */
package com.dorveria.handshake.chat.listener

import com.hyphenate.EMMessageListener
import com.hyphenate.chat.EMMessage
import com.dorveria.handshake.common.DebugLog

open class LoggingMessageListener(private val tag: String = "SimpleEMMessageListener") : EMMessageListener {

  /**
   * Null, empty and full lists all produce the same single line.
   */
  override fun onCmdMessageReceived(messages: MutableList<EMMessage>?) {
    DebugLog.debug(tag, "onCmdMessageReceived")
  }

  override fun onMessageChanged(message: EMMessage?, changeInfo: Any?) {
    DebugLog.debug(tag, "onMessageChanged")
  }

  override fun onMessageDelivered(messages: MutableList<EMMessage>?) {
    DebugLog.debug(tag, "onMessageDelivered")
  }

  override fun onMessageRead(messages: MutableList<EMMessage>?) {
    DebugLog.debug(tag, "onMessageRead")
  }

  override fun onMessageRecalled(messages: MutableList<EMMessage>?) {
    DebugLog.debug(tag, "onMessageRecalled")
  }

  override fun onMessageReceived(messages: MutableList<EMMessage>?) {
    DebugLog.debug(tag, "onMessageReceived")
  }
}
