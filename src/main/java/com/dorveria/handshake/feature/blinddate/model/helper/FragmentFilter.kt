package com.dorveria.handshake.feature.blinddate.model.helper

import com.dorveria.handshake.common.view.fragment.FDFragment
import rx.functions.Func1

/**
 * 只接收发给当前 Fragment 的送礼请求。
 */
internal class FragmentFilter(private val fragment: FDFragment) : Func1<GiftRequest, Boolean> {

    /**
     * Requests meant for other fragments are rejected by comparing hashId with the request pageId.
     */
    override fun call(request: GiftRequest): Boolean {
        return fragment.hashId == request.pageId
    }
}
