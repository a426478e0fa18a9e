/*
 * Captures the generic list-of-CloseFeedback type so Gson can rebuild the friend list.
 */
package com.dorveria.handshake.feature.myfriend.view.fragment

import com.google.gson.reflect.TypeToken
import com.dorveria.handshake.model5.CloseFeedback

class FriendListTypeToken : TypeToken<MutableList<CloseFeedback>>()
