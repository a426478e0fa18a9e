/*
 * Pairs an optional page id with an optional chosen DirInfo.
 */
package com.dorveria.handshake.gallery.request

import com.dorveria.handshake.gallery.model.DirInfo

class DirSelection(val pageId: Int?, val dirInfo: DirInfo?)
