/*
 * Pairs a fixed ChatSummary with a Boolean flag that can be changed.
 */
package com.dorveria.handshake.feature.maskedball.model

class ChatSummaryStatus(
        var flag: Boolean,
        val chatSummary: ChatSummary
)
