/*
 * Carries changed fields for a partial rebind; each setter also raises its has-flag, so an
 * explicit null still counts as changed.
 */
package com.dorveria.handshake.feature.bar.view.adapter

class MemberChangePayload {

    var hasText = false
        private set

    var text: String? = null
        set(value) {
            field = value
            hasText = true
        }

    var hasGender = false
        private set

    var gender: Int? = null
        set(value) {
            field = value
            hasGender = true
        }
}
