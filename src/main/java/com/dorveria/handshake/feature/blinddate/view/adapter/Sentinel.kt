/*
 * Declares an empty singleton object with no members or state.
 */
package com.dorveria.handshake.feature.blinddate.view.adapter

internal object Sentinel {}
