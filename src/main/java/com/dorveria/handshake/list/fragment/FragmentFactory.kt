/*
 * Builds a list fragment for an optional result type key.
 */
package com.dorveria.handshake.list.fragment

import androidx.fragment.app.Fragment

interface FragmentFactory {
    fun create(type: String?): Fragment
}
