/*
 * Carries a nullable title, an optional Bundle and an enabled flag that defaults to false.
 */
package com.dorveria.handshake.navigation.args

import android.os.Bundle

class TitleBundleFlagArgs(
    val title: String?,
    val bundle: Bundle? = null,
    val enabled: Boolean = false
)
