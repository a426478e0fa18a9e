package com.dorveria.handshake.gallery.request

import com.dorveria.handshake.gallery.model.DirInfo

class DirSelection(val index: Int?, val dirInfo: DirInfo?)
