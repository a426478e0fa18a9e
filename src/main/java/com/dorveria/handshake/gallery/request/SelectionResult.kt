/*
 * Result of a selection: an optional index and an optional path list.
 */
package com.dorveria.handshake.gallery.request

class SelectionResult(val index: Int?, val paths: List<String>?)
