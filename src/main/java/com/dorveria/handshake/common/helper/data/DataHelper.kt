package com.dorveria.handshake.common.helper.data

/**
 * The items a list screen shows, kept across restarts through Gson.
 */
open class DataHelper<T> {
    var dataList: MutableList<T>? = ArrayList()

    val data: List<T>?
        get() = dataList

    /**
     * The id of the last item, for cursor paging. Plain items carry no id, so this is null unless
     * a subclass that knows its items gives one.
     */
    open val lastItemId: Int?
        get() = null

    fun getList(): MutableList<T>? = dataList

    fun setData(list: List<T>?) = replaceAll(list)

    fun replaceData(list: List<T>?) = replaceAll(list)

    /**
     * Null leaves the list empty.
     */
    fun replaceAll(list: List<T>?) {
        dataList = ArrayList<T>().apply { list?.let { addAll(it) } }
    }

    /**
     * Returns whether anything was added.
     */
    fun appendData(list: List<T>?): Boolean {
        if (list.isNullOrEmpty()) return false
        val current = dataList ?: ArrayList<T>().also { dataList = it }
        return current.addAll(list)
    }

    val size: Int
        get() = dataList?.size ?: 0

    fun isNotEmpty(): Boolean = size > 0

    fun indexOfFirst(predicate: (T) -> Boolean): Int = dataList?.indexOfFirst(predicate) ?: -1

    open fun clear() {
        dataList?.clear()
    }
}
