/*
 * Holds an id, a nullable name, description and detail, and isSelected, which defaults to false.
 */
package com.dorveria.handshake.groupchat.model

import com.dorveria.handshake.model4.TopicDetail2

class ChatRow(val id: Int, val name: String?, val description: String?, val detail: TopicDetail2?, val isSelected: Boolean = false)
