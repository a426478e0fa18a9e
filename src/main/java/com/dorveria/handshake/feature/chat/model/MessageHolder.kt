/*
 * Wraps a single EMMessage in its own type, exposing it as message.
 */
package com.dorveria.handshake.feature.chat.model

import com.hyphenate.chat.EMMessage

class MessageHolder(val message: EMMessage)
