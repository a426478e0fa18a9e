/*
 * Callback contract with one entry each for a single nullable text, a nullable list of texts, and
 * clearing.
 */
package com.dorveria.handshake.feature.popup.view.helper

interface ToolbarCallback {
    fun onText(text: String?)
    fun onTextList(texts: List<String?>?)
    fun onClear()
}
