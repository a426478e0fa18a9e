/*
 * Exposes index read-only; nothing calls its private setter, so it stays 0.
 */
package com.dorveria.handshake.profile.event

class SelectedIndexEvent {
    var index: Int = 0
        private set
}
