/*
 * Read-only holder for one nullable string.
 */
package com.dorveria.handshake.network.model.webview

class StringValue(private val value: String?) {

  fun getValue(): String? {
    return value
  }
}
