/*
 * Singleton result recorded when a GiftDialog's cancel button dismisses it.
 */
package com.dorveria.handshake.feature.gift.view.dialog

object CancelResult : GiftDialogResult()
