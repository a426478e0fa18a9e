/*
 * Pairs the given code with a fixed javascript: URL that calls window.postNativeMessage('reload')
 * with no payload.
 */
package com.dorveria.handshake.network.model.webview

class ReloadMessage(code: Int) : CodeMessage(code, script()) {

  private companion object {

    private fun script(): String {
      return "javascript:window.postNativeMessage('reload')"
    }
  }
}
