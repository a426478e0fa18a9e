package com.dorveria.handshake.feature.gift.view.dialog

/**
 * Result of a [GiftDialog], emitted when the dialog is dismissed.
 *
 * CANCEL: the cancel button was clicked
 * RECHARGE: the recharge button was clicked
 * SELECTED_GIFT: a gift was selected, carrying its id
 * CLOSE: the dialog was closed
 */
sealed class GiftDialogResult
