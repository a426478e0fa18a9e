/*
 * Holds one nullable string, null at first, whose setter is private.
 */
package com.dorveria.handshake.feature.blinddate.view.adapter

internal class MutableStringHolder {

    var value: String? = null
        private set

}
