package com.dorveria.handshake.feature.myfriend.view.fragment

import com.dorveria.handshake.common.model.ListResult
import com.dorveria.handshake.model4.GreetItem as Greet
import rx.functions.Func1

object GreetListMapper : Func1<ListResult<Greet>?, List<Greet>> {

    /**
     * Unwraps the page to its list. A null result maps to an empty list.
     */
    override fun call(result: ListResult<Greet>?): List<Greet> = result?.data.orEmpty()
}
