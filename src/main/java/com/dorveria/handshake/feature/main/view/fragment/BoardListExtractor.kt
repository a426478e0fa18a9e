/*
 * Maps a board API response to a mutable list built from its data, yielding null when either the
 * response or its data is null.
 */
package com.dorveria.handshake.feature.main.view.fragment

import com.dorveria.handshake.mentorboardv1.model.ApiResponse
import com.dorveria.handshake.network.model.BoardModel
import rx.functions.Func1

internal object BoardListExtractor : Func1<ApiResponse<BoardModel>?, MutableList<BoardModel>?> {
    override fun call(response: ApiResponse<BoardModel>?): MutableList<BoardModel>? {
        return response?.data?.toMutableList()
    }
}
