/*
 * Captures the ArrayList<DirInfo> type so Gson can rebuild the generic list.
 */
package com.dorveria.handshake.dialog

import com.google.gson.reflect.TypeToken
import com.dorveria.handshake.gallery.model.DirInfo

class DirInfoListToken : TypeToken<ArrayList<DirInfo>>()
