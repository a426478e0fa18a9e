/*
 * Immutable from and to integers with optional Bundle extras; its companion object is empty.
 */
package com.dorveria.handshake.module.coin.model

import android.os.Bundle

class RouteArgs(val from: Int, val to: Int, val extras: Bundle?) {
    companion object
}
