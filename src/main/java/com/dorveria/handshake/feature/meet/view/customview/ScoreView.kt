/*
 * Shows a horizontal strip of scores that the user scrolls, and exposes the centered choice as
 * score. initViews inflates the layout, installs ScoreAdapter and ScoreSnapHelper, and listens for
 * scrolling to stop. The item then under the middle of the list becomes the selected score and
 * sets the score label's text. ScoreAdapter holds the selection and restyles the matching item.
 * onMeasure pads the list by half its width so the content begins and ends at the middle.
 */
package com.dorveria.handshake.feature.meet.view.customview

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorveria.handshake.R
import com.dorveria.handshake.common.html.LayoutUtils as ViewInflater
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.common.view.viewholder.LayoutViewHolder as DefaultViewHolder

class ScoreView : ConstraintLayout {

    private var recyclerView: RecyclerView? = null
    private var scoreLabel: TextView? = null

    /**
     * This is null before any selection and also when the START item (position 0) is centered,
     * since that stores 0.
     */
    val score: Int?
        get() {
            val selectedScore = adapter?.getSelectedScore()
            if (selectedScore == null || selectedScore == 0) return null
            return selectedScore
        }

    /**
     * Reads the adapter back from the RecyclerView, so it is null until initViews has installed a
     * ScoreAdapter.
     */
    private val adapter: ScoreAdapter?
        get() = recyclerView?.adapter as? ScoreAdapter

    class ScoreAdapter : RecyclerView.Adapter<BaseViewHolder>() {

        private var selectedScore: Int? = null
        private var items: List<ScoreItem> = emptyList()

        /**
         * value is null for START; MID and END carry the score they display.
         */
        private class ScoreItem(val itemViewType: ItemViewType, val value: Int? = null)

        /**
         * The ordinals are the view-type ints returned by getItemViewType and decoded by
         * fromOrdinal, so the order of the entries ties the two together.
         */
        internal enum class ItemViewType {
            START,
            MID,
            END;

            companion object {
                /**
                 * Maps a view-type int back to an entry; any int outside 0..2 gives null, which
                 * onCreateViewHolder answers with DefaultViewHolder.
                 */
                fun fromOrdinal(value: Int): ScoreView.ScoreAdapter.ItemViewType? {
                    val values = values()
                    return if (value in 0 until values.size) values[value] else null
                }
            }
        }

        init {
            buildItems()
        }

        /**
         * Always yields eleven items: START at 0, MID 1 to 9 at positions 1 to 9, and END holding
         * 10 at position 10. Every position from 1 therefore equals its score; for example,
         * position 7 holds value 7.
         */
        private fun buildItems() {
            items =  arrayListOf<ScoreItem>().also {
                it.add(ScoreItem(ItemViewType.START))
                for (value in SCORE_RANGE) {
                    it.add(ScoreItem(ItemViewType.MID, value))
                }
                it.add(ScoreItem(ItemViewType.END, 10))
            }
        }

        /**
         * Rebuilds a list whose contents never change and rebinds every item, so both the old and
         * the new selection are restyled.
         */
        fun setSelectedScore(score: Int?) {
            selectedScore = score
            buildItems()
            notifyDataSetChanged()
        }

        fun getSelectedScore(): Int? {
            return selectedScore
        }

        override fun getItemViewType(position: Int): Int {
            return items[position].itemViewType.ordinal
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {

            when (ScoreView.ScoreAdapter.ItemViewType.fromOrdinal(viewType)) {
                ScoreView.ScoreAdapter.ItemViewType.START -> {
                    val itemView = ViewInflater.inflate(R.layout.layout_score_item_start_view, parent)
                    return ScoreItemViewHolder(itemView)
                }
                ScoreView.ScoreAdapter.ItemViewType.MID -> {
                    val itemView = ViewInflater.inflate(R.layout.layout_score_item_mid_view, parent)
                    return ScoreItemViewHolder(itemView)
                }
                ScoreView.ScoreAdapter.ItemViewType.END -> {
                    val itemView = ViewInflater.inflate(R.layout.layout_score_item_end_view, parent)
                    return ScoreItemViewHolder(itemView)
                }
                null -> {}
            }
            return DefaultViewHolder(parent)
        }

        override fun getItemCount(): Int {
            return items.size
        }

        override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
            val item = items[position]
            val scoreTextView = (holder as? ScoreItemViewHolder)?.scoreText
            // The item whose value equals the selection gets the larger light text and the rest
            // get the smaller grey text. START's null value also matches while no score is set.
            if (item.value == selectedScore) {
                scoreTextView?.setTextColor(Color.parseColor("#ececec"))
                scoreTextView?.setTextSize(23f)
            } else {
               scoreTextView?.setTextColor(Color.parseColor("#666666"))
               scoreTextView?.setTextSize(19f)
            }
            scoreTextView?.text = item.value.toString()
        }

        companion object {
            private val SCORE_RANGE = 1..9
        }
    }

    constructor(context: Context) : super(context) {
        initViews()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initViews()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initViews()
    }

    /**
     * Pads the list by half the measured width on each side after super.onMeasure, on every
     * measure pass. Example: a 720 px width gives 360 px of padding left and right.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val width = MeasureSpec.getSize(widthMeasureSpec)
        setHorizontalPadding(width / 2)
    }

    private fun initViews() {
        ViewInflater.inflate(R.layout.view_meet_list_score, this, true)
        scoreLabel = findViewById<TextView>(R.id.score_label)
        recyclerView = this.findViewById<RecyclerView>(R.id.recycler_view)
        recyclerView?.smoothScrollToPosition(0)
        recyclerView?.adapter = ScoreAdapter()
        val linearSnapHelper = ScoreSnapHelper()
        linearSnapHelper.attachTo(recyclerView)
        recyclerView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Once scrolling stops, select the item lying under the horizontal center.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    val layoutManager = recyclerView.layoutManager as? LinearLayoutManager
                    layoutManager?.let {
                        val firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition()
                        val lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition()

                        // Takes the first visible item whose left and right edges enclose half the
                        // list width. Example: a width of 720 puts the center at 360, so an item
                        // spanning 330 to 390 is chosen.
                        for(position in firstVisibleItemPosition..lastVisibleItemPosition) {
                            val itemView = layoutManager.findViewByPosition(position)
                            itemView?.let {view ->
                                val left = view.left
                                val right = view.right
                                val screenHalf = recyclerView.width/2

                                if (left <= screenHalf && right >= screenHalf){
                                    // The position is stored as the score because positions equal
                                    // values. The return leaves onScrollStateChanged, so only one
                                    // item is picked per stop.
                                    adapter?.setSelectedScore(position)
                                    // Position 0 has no description, so centering the START item
                                    // sets the label text to null.
                                    setScoreLabel(position)
                                    return
                                }
                            }
                        }
                    }
                }
            }
        })
    }

    private fun setScoreLabel(score: Int) {
        val scoreText = getScoreDescription(score)
        scoreLabel?.text = scoreText
    }

    /**
     * The bands are 1 to 3, 4 to 5, 6, 7 to 8 and 9 to 10; any other number, such as 0, gives
     * null.
     */
    private fun getScoreDescription(score: Int): String? {
        return when {
            (score in 1..3) -> "不佳"
            score in 4..5 -> "不满意"
            score == 6 -> "比较满意"
            score in 7..8 -> "满意"
            score in 9..10 -> "超赞"
            else -> null
        }
    }

    private fun setHorizontalPadding(padding: Int) {
        recyclerView?.setPadding(padding, 0, padding, 0)
    }

    internal class ScoreItemViewHolder(itemView: View) : BaseViewHolder(itemView) {

        /**
         * Looked up once per holder. It is null when the inflated layout has no score view, and
         * onBindViewHolder then skips styling.
         */
        val scoreText = findView(R.id.score) as TextView?
    }
}
