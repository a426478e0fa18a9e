/*
 * Returns true only when the item's action equals "test_outlook"; a null item or a null action
 * gives false.
 */
package com.dorveria.handshake.feature.maskedball.view.viewholder

import com.dorveria.handshake.model4.ActionItem

object OutlookTestChecker {
fun isOutlookTest(item: ActionItem?): Boolean {
    return "test_outlook" == item?.action
}
}
