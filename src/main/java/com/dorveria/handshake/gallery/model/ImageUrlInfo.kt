/*
 * Serializable image entry with a display URL, optional URL and selected flag.
 */
package com.dorveria.handshake.gallery.model

import java.io.Serializable

class ImageUrlInfo (val urlForDisplay: String,
                    val url: String? = null,
                    val selected: Boolean = false): Serializable
