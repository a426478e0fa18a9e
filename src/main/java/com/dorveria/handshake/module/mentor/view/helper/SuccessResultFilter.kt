package com.dorveria.handshake.module.mentor.view.helper

import com.dorveria.handshake.model6.ApiResult
import rx.functions.Func1

/**
 * 过滤成功结果
 */
internal object SuccessResultFilter : Func1<ApiResult, Boolean> {

    /**
     * Passes an ApiResult only when ok is true; a null result, or ok that is false or null, is
     * dropped.
     */
    override fun call(result: ApiResult?): Boolean {
        return result?.ok == true
    }
}
