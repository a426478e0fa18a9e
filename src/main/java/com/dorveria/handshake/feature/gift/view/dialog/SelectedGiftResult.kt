/*
 * Result carrying the gift id from GiftDialog.selectGift, which never records an empty id.
 */
package com.dorveria.handshake.feature.gift.view.dialog

class SelectedGiftResult(val giftId: String) : GiftDialogResult()
