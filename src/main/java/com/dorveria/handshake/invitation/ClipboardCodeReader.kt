/*
 * Reads the system clipboard for an invitation and, when one is valid, clears the clipboard and
 * opens an InviteRoomDialog with its code. handleClipboard does the checks and acting, while
 * parseInvitationCode turns clip text into an InvitationCode.
 */
package com.dorveria.handshake.invitation

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import com.dorveria.handshake.feature.invitation.dialog.InviteRoomDialog

object ClipboardCodeReader {

    fun handleClipboard(context: Context){
        // Returns quietly when the service is missing or not a ClipboardManager.
        val clipboardManager = context.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager ?: return
        if (clipboardManager.hasPrimaryClip()){
            val clip = clipboardManager.primaryClip ?: return

            val invitationCode = parseInvitationCode(clip)
            if (invitationCode.isValid()) {
                // Blanking the clip keeps a later call from opening the same invitation again.
                clipboardManager.setPrimaryClip(ClipData.newPlainText("", ""))
                // The !! holds because isValid requires a non-empty code.
                InviteRoomDialog.newInstance(invitationCode.code!!).postEmptyEvent()
            }

        }
    }

    /**
     * Keys other than type and code are ignored; when a key appears more than once across items,
     * the last value read wins.
     */
    private fun parseInvitationCode(data: ClipData): InvitationCode {
        val result = InvitationCode()
        val count = data.itemCount
        for (i in 0 until count) {
            val item = data.getItemAt(i).text
            if (item != null) {
                val pairs = item.split(*charArrayOf())
                for (pair in pairs) {
                    val params = pair.split(*charArrayOf())
                    // Fragments with fewer than two parts are skipped.
                    if (params.size >= 2) {
                        when (params[0]) {
                            "type" -> result.type = params[1]
                            "code" -> result.code = params[1]
                        }
                    }
                }
            }
        }
        return result
    }

}
