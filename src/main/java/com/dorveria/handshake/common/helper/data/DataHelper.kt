package com.dorveria.handshake.common.helper.data

/**
 * The items a list screen shows, kept across restarts through Gson.
 */
open class DataHelper<T> {
    private var items: MutableList<T>? = ArrayList()

    val dataList: MutableList<T>?
        get() = items

    val data: List<T>?
        get() = items

    /**
     * The id of the last item, for cursor paging. Plain items carry no id, so this is null unless
     * a subclass that knows its items gives one.
     */
    open val lastItemId: Int?
        get() = null

    fun getList(): MutableList<T>? = items

    fun setDataList(list: MutableList<T>?) {
        items = list
    }

    fun setData(list: List<T>?) = replaceAll(list)

    fun replaceData(list: List<T>?) = replaceAll(list)

    /**
     * Null leaves the list empty.
     */
    fun replaceAll(list: List<T>?) {
        items = ArrayList<T>().apply { list?.let { addAll(it) } }
    }

    /**
     * Returns whether anything was added.
     */
    fun appendData(list: List<T>?): Boolean {
        if (list.isNullOrEmpty()) return false
        val current = items ?: ArrayList<T>().also { items = it }
        return current.addAll(list)
    }

    fun clear() {
        items?.clear()
    }
}
