/*
 * Wraps a single EMMessage, exposed read-only as message.
 */
package com.dorveria.handshake.feature.chat.model

import com.hyphenate.chat.EMMessage

class MessageWrapper(val message: EMMessage)
