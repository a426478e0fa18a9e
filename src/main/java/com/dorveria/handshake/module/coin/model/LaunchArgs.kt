/*
 * Immutable carrier of an integer type, an optional name and optional Bundle extras.
 */
package com.dorveria.handshake.module.coin.model

import android.os.Bundle

class LaunchArgs(val type: Int, val name: String? = null, val extras: Bundle? = null)
