/*
 * Builds a javascript: URL that calls window.postNativeMessage with the type and payload as
 * single-quoted string arguments. The URL becomes the CodeMessage message, alongside the given
 * code.
 */
package com.dorveria.handshake.network.model.webview

class PostMessageScript(code: Int, type: String?, payload: String?) : CodeMessage(code,
    build(type, payload)) {

  private companion object {
    fun build(type: String?, payload: String?): String {
      return "javascript:window.postNativeMessage('${escape(type)}', '${escape(payload)}')"
    }

    private fun escape(value: String?): String {
      val text = value.toString()
      val builder = StringBuilder(text.length)
      for (c in text) {
        if ((c in 'a'..'z') || (c in 'A'..'Z') || (c in '0'..'9') || c == ' ' || c == '_' ||
            c == '-' || c == '.' || c == ',' || c == ':') {
          builder.append(c)
        } else {
          builder.append(String.format("\\u%04x", c.toInt()))
        }
      }
      return builder.toString()
    }
  }
}
