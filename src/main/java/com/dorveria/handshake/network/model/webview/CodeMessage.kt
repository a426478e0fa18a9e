/*
 * Pairs an integer code with a nullable message. Subclasses fill the message with a javascript:
 * URL.
 */
package com.dorveria.handshake.network.model.webview

open class CodeMessage(private val code: Int, private val message: String?) {
  fun getCode(): Int {
    return code
  }

  fun getMessage(): String? {
    return message
  }
}
