/*
 * Inserts text at the selection start, or appends it when there is no cursor or the cursor sits at
 * the end.
 */
package com.dorveria.handshake.common.keyboard

import android.text.Editable
import android.widget.EditText

fun EditText.insertText(content: CharSequence) {
  insertAtCursor(content)
}

private fun EditText.insertAtCursor(content: CharSequence) {
  val start = selectionStart
  val editable: Editable = editableText
  if (start < 0 || start >= editable.length) {
    editable.append(content)
    return
  }

  editable.insert(start, content)
}
