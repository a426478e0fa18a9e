package com.dorveria.handshake.modules.journal.view.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dorveria.handshake.R
import com.dorveria.handshake.common.html.LayoutUtils
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.feature.journal.view.viewholder.JournalFootViewHolder
import com.dorveria.handshake.feature.journal.view.viewholder.JournalViewHolder
import com.dorveria.handshake.feature.journal.view.viewholder.TopicViewHolder
import com.dorveria.handshake.model4.UserCard
import com.dorveria.handshake.modules.journal.data.helper.JournalDataHelper
import com.dorveria.handshake.tracking.SensorsEventParams

/**
 * The journal list: a head row, one row per journal, then the feedback foot once the last page is
 * loaded and the user is logged in. No rows while there are no journals. Rows are rebuilt in
 * notifyDataChanged.
 */
class JournalAdapter(
    private val pageId: Int,
    private val dataHelper: JournalDataHelper?,
    private val screenViewHelper: SensorsEventParams
) : RecyclerView.Adapter<BaseViewHolder>() {

    /** A row is HEAD, FOOT or a journal. */
    private var rows: List<Any> = emptyList()

    init {
        buildRows()
    }

    private fun buildRows() {
        val list = ArrayList<Any>()
        val journals = dataHelper?.dataList
        if (!journals.isNullOrEmpty()) {
            list.add(HEAD)
            list.addAll(journals)
            if (dataHelper?.isEnd == true && dataHelper.isLoggedIn) list.add(FOOT)
        }
        rows = list
    }

    fun notifyDataChanged() {
        buildRows()
        notifyDataSetChanged()
    }

    fun getItem(position: Int): UserCard? = rows.getOrNull(position) as? UserCard

    /** The last journal row gets the bottom space. */
    fun hasBottomSpace(position: Int): Boolean =
        getItem(position) != null && rows.getOrNull(position + 1) !is UserCard

    /** The first journal row gets the top space. */
    fun hasTopSpace(position: Int): Boolean =
        getItem(position) != null && rows.getOrNull(position - 1) !is UserCard

    override fun getItemCount(): Int = rows.size

    override fun getItemViewType(position: Int): Int = when (rows[position]) {
        HEAD -> TYPE_HEAD
        FOOT -> TYPE_FOOT
        else -> TYPE_JOURNAL
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder = when (viewType) {
        TYPE_HEAD -> TopicViewHolder(LayoutUtils.inflate(R.layout.item_journal_head, parent))
        TYPE_FOOT -> JournalFootViewHolder(LayoutUtils.inflate(R.layout.item_journal_foot, parent), pageId, screenViewHelper)
        else -> JournalViewHolder(LayoutUtils.inflate(R.layout.item_journal, parent), pageId)
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        when (holder) {
            is TopicViewHolder -> holder.bindTopic()
            is JournalViewHolder -> getItem(position)?.let { holder.bindJournal(it) }
            // The foot is told its adapter position, which comes back with its feedback.
            is JournalFootViewHolder -> holder.bindJournalId(position)
        }
    }

    companion object {
        private const val HEAD = "head"
        private const val FOOT = "foot"
        private const val TYPE_HEAD = 0
        private const val TYPE_JOURNAL = 1
        private const val TYPE_FOOT = 2
    }
}
