/*
 * Pairs an optional title with an optional Bundle, both defaulting to null.
 */
package com.dorveria.handshake.navigation.args

import android.os.Bundle

class TitleBundleArgs(
    val title: String? = null,
    val bundle: Bundle? = null
)
