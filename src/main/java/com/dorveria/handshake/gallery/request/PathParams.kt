/*
 * Takes an index, a flag and a path but keeps none of them as properties.
 */
package com.dorveria.handshake.gallery.request

class PathParams (index: Int?, flag: Boolean, path: String)
