/*
 * Event with optional text that dispatch posts as a room id.
 */
package com.dorveria.handshake.feature.maskedball.view.viewholder

class MaskedBallTextEvent protected constructor() : MaskedBallEvent() {
    var text: String? = null
        private set
}
