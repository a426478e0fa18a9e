/*
 * Unwraps a Board response into a new mutable copy of its values, or null when the response or its
 * values are null.
 */
package com.dorveria.handshake.feature.main.view.fragment

import com.dorveria.handshake.boards.model.Board
import com.dorveria.handshake.boards.model.TabConfig
import rx.functions.Func1

/**
 * 从接口响应中取出Tab样式列表
 */
object ResponseListExtractor : Func1<Board<TabConfig>?, List<TabConfig>?> {
    override fun call(t: Board<TabConfig>?): List<TabConfig>? {
        return t?.values?.toMutableList()
    }
}
