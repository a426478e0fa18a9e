/*
 * Captures the PagerHelper-of-greet-item generic type, which erasure would otherwise lose, for
 * Gson parsing.
 */
package com.dorveria.handshake.feature.myfriend.view.fragment

import com.google.gson.reflect.TypeToken
import com.dorveria.handshake.common.list.pager.PagerHelper
import com.dorveria.handshake.model4.GreetItem as Greet

class GreetPagerTypeToken : TypeToken<PagerHelper<Greet>>()
