/*
 * Declares a class whose constructor takes optional account info, a title with a fixed default, a
 * subtitle and a mentor. With no val and no body, it keeps none of them.
 */
package com.dorveria.handshake.chat.service

import com.dorveria.handshake.boards.model.EasemobInfo
import com.dorveria.handshake.model6.MentorDetail

class ServiceChatLauncher(
        easemobInfo: EasemobInfo? = null,
        titleName: String = "在线客服",
        subtitle: String? = null,
        mentor: MentorDetail? = null
)
