package com.dorveria.handshake.feature.bar.view.adapter

/**
 * Each has-flag is a plain field, set by callers independently of its paired value.
 */
class MemberViewState {

    var firstCount: Int? = null

    var hasFirstCount: Boolean = false

    var firstLabel: String? = null

    var hasFirstLabel: Boolean = false

    var secondCount: Int? = null

    var hasSecondCount: Boolean = false

    var secondLabel: String? = null

    var hasSecondLabel: Boolean = false
}
