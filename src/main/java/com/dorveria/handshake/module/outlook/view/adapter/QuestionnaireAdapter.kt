/*
 * Flattens the helper's questionnaire groups into one list, where each group's name row is
 * followed by that group's questionnaires. Name rows use a text holder and questionnaire rows use
 * an item holder. The row list is rebuilt each time the count is requested, and the view type and
 * binding then read that same list by position.
 */
package com.dorveria.handshake.module.outlook.view.adapter

import android.view.ViewGroup
import com.dorveria.handshake.R
import com.dorveria.handshake.api.model.QuestionnaireItem
import com.dorveria.handshake.common.adapter.BaseRecyclerAdapter
import com.dorveria.handshake.common.html.LayoutUtils
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.feature.outlook.view.viewholder.QuestionnaireItemViewHolder
import com.dorveria.handshake.feature.outlook.view.viewholder.TextHolder
import com.dorveria.handshake.module.outlook.view.helper.QuestionnaireDataHelper

/**
 * Each group's name followed by its questionnaires; rows are rebuilt from the helper on every
 * count, so a change to the groups shows after notifyDataSetChanged.
 */
class QuestionnaireAdapter(private val dataHelper: QuestionnaireDataHelper) : BaseRecyclerAdapter<BaseViewHolder>() {

    /** A row is a group name (String) or a questionnaire. */
    private var rows: List<Any?> = emptyList()

    /**
     * Example: group A with two items and group B with one give ["A", a1, a2, "B", b1]. A null
     * group list gives no rows.
     */
    private fun buildRows(): List<Any?> {
        val list = ArrayList<Any?>()
        dataHelper.groups?.forEach { group ->
            list.add(group.name ?: "")
            group.items?.let { list.addAll(it) }
        }
        return list
    }

    override fun getItemCount(): Int {
        // Rebuilding here refreshes the rows before RecyclerView asks for types and bindings, so
        // the positions used below match the count just returned.
        rows = buildRows()
        return rows.size
    }

    override fun getItemViewType(position: Int): Int = if (rows.getOrNull(position) is String) TYPE_GROUP else TYPE_ITEM

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder =
        if (viewType == TYPE_GROUP) {
            TextHolder(LayoutUtils.inflate(R.layout.item_questionnaire_group, parent))
        } else {
            QuestionnaireItemViewHolder(LayoutUtils.inflate(R.layout.item_questionnaire, parent))
        }

    override fun onBindViewHolder(viewHolder: BaseViewHolder, position: Int) {
        super.bindHolder(viewHolder, position)
        val row = rows.getOrNull(position)
        when (viewHolder) {
            is TextHolder -> viewHolder.bindText(row as? String)
            is QuestionnaireItemViewHolder -> viewHolder.bind(row as? QuestionnaireItem)
        }
    }

    companion object {
        private const val TYPE_GROUP = 0
        private const val TYPE_ITEM = 1
    }
}
