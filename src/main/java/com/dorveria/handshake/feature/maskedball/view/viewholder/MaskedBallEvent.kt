/*
 * Sealed root of the events that dispatch turns into bus posts.
 */
package com.dorveria.handshake.feature.maskedball.view.viewholder

sealed class MaskedBallEvent
