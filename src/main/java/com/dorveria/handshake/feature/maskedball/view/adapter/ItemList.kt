/*
 * Adds a wrap extension that puts a list of menu items into a new ListModel via appendData and
 * returns it.
 */
package com.dorveria.handshake.feature.maskedball.view.adapter

import com.dorveria.handshake.common.helper.data.DataHelper as ListModel

fun List<MenuItem>.wrap() : ListModel<MenuItem> {
    return createWrapper(this)
}

private fun createWrapper(data: List<MenuItem>) : ListModel<MenuItem> {
    val listModel = ListModel<MenuItem>()
    listModel.appendData(data)
    return listModel
}
