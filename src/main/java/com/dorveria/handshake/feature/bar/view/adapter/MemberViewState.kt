/*
 * Holds two count-and-label pairs with isHas flags; unlike MemberChangePayload, assigning a value
 * never sets its flag.
 */
package com.dorveria.handshake.feature.bar.view.adapter

class MemberViewState {

    var firstCount: Int? = null

    var isHasFirstCount: Boolean = false

    var firstLabel: String? = null

    var isHasFirstLabel: Boolean = false

    var secondCount: Int? = null

    var isHasSecondCount: Boolean = false

    var secondLabel: String? = null

    var isHasSecondLabel: Boolean = false
}
