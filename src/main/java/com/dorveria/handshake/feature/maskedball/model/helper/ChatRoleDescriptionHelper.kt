package com.dorveria.handshake.feature.maskedball.model.helper

import android.content.Context
import com.dorveria.handshake.R

/**
 * The HTML text that explains the chat role (avatar and nickname) a member is given in a chat.
 */
object ChatRoleDescriptionHelper {

    fun getDescription(context: Context): String {
        return context.getString(R.string.chat_role_description)
    }
}
