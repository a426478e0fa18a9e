/*
 * Singleton result recorded when a GiftDialog subclass calls dismissAsClosed.
 */
package com.dorveria.handshake.feature.gift.view.dialog

object CloseResult : GiftDialogResult()
