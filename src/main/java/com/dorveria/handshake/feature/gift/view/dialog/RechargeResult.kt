/*
 * Singleton result recorded when a GiftDialog's recharge button dismisses it.
 */
package com.dorveria.handshake.feature.gift.view.dialog

object RechargeResult : GiftDialogResult()
