/*
 * Turns a nullable list into a new mutable copy and passes null through, so adding or removing
 * items leaves the source list unchanged.
 */
package com.dorveria.handshake.feature.myfriend.view.fragment

import com.dorveria.handshake.model5.CloseFeedback
import rx.functions.Func1

/**
 * 防止对原始 list 的修改
 */
internal object FriendListCopier: Func1<List<CloseFeedback>?, List<CloseFeedback>?> {
    override fun call(list: List<CloseFeedback>?): List<CloseFeedback>? = list?.toList()?.toMutableList()
}
