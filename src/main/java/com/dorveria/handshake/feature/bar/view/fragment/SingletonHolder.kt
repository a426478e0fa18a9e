/*
 * An empty object with no members or state.
 */
package com.dorveria.handshake.feature.bar.view.fragment

object SingletonHolder
