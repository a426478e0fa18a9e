/*
 * Serializable holder for one image's URL string, as ImageScanner builds it.
 */
package com.dorveria.handshake.gallery.model

import java.io.Serializable

class ImageUrl(val url: String) : Serializable
