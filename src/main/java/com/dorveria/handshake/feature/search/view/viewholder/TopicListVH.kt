/*
 * Base holder for topic search rows: it looks up the title, image and nested topics views, renders
 * the title through SearchHighlighter as HTML, and loads the icon with Universal Image Loader
 * using a default-topic placeholder. setTopics installs a simple TopicQuestionAdapter on first
 * use, showing at most two question strings, and refreshes it in place on later calls. Subclasses
 * such as SRTopicVH can install their own adapter on the same RecyclerView instead.
 */
package com.dorveria.handshake.feature.search.view.viewholder

import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.dorveria.handshake.R
import com.dorveria.handshake.analytics.bundle.BitmapUtils
import com.dorveria.handshake.search.highlight.SearchHighlighter
import com.dorveria.handshake.common.html.LayoutUtils
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder

open class TopicListVH constructor(itemView: View) : SearchResultVH(itemView) {

    private val titleView: TextView? = itemView.findViewById(R.id.title)
    protected val topicsView: RecyclerView? = itemView.findViewById(R.id.topics)
    private val imageView: ImageView? = itemView.findViewById(R.id.image)
    /**
     * Built during construction, so the placeholder drawable is resolved once per holder from
     * itemView's context.
     */
    private val imageOptions = BitmapUtils.defaultOptions(defaultFigure = createPlaceholder())

    private fun createPlaceholder(): Drawable? {
        return ContextCompat.getDrawable(itemView.context, R.drawable.image_default_topic)
    }

    /**
     * The first call, with no adapter set, creates one already filled by its init refresh; later
     * calls update it in place. If the RecyclerView holds another adapter type, such as
     * SRTopicVH's TopicAdapter, the call has no effect.
     */
    protected fun setTopics(topics: List<String>?) {
        topicsView?.let { view ->
            if (view.adapter == null) {
                view.adapter = TopicQuestionAdapter(topics)
            } else {
                (view.adapter as? TopicQuestionAdapter)?.apply {
                    setQuestions(topics)
                    refresh()
                    notifyDataSetChanged()
                }
            }
        }
    }

    protected fun setTitle(title: String?) {
        // A null title, or a null result from highlightSecondary, clears the text instead of
        // leaving the previous row's title.
        titleView?.text = title?.let {
            SearchHighlighter.highlightSecondary(itemView.context, it)?.let { html ->
                androidx.core.text.HtmlCompat.fromHtml(html, androidx.core.text.HtmlCompat.FROM_HTML_MODE_LEGACY)
            }
        }
    }

    protected fun loadImage(url: String?) {
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(url, imageView, imageOptions)
    }

    protected class TopicQuestionVH constructor(itemView: View) : BaseViewHolder(itemView) {

        private val textView: TextView? = itemView.findViewById(R.id.text)

        fun setQuestionText(text: String?) {
            this.textView?.text = text
        }
    }

    private class TopicQuestionAdapter constructor(
            private var questions: List<String>?
    ) : RecyclerView.Adapter<TopicQuestionVH>() {
        private val items = mutableListOf<String>()

        /**
         * Fills items from the constructor list, so the adapter created by setTopics needs no
         * separate refresh or notify.
         */
        init {
            refresh()
        }

        fun setQuestions(questions: List<String>?) {
            this.questions = questions
        }

        /**
         * Rebuilds the shown list from questions; callers must notify the adapter afterwards for
         * the RecyclerView to pick up the change.
         */
        fun refresh() {
            items.clear()
            items.addAll(takeQuestions())
        }

        override fun getItemCount(): Int {
            return items.size
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TopicQuestionVH {
            return TopicQuestionVH(LayoutUtils.inflate(R.layout.item_vh_topic_q, parent))
        }

        override fun onBindViewHolder(viewHolder: TopicQuestionVH, position: Int) {
            viewHolder.setQuestionText(items[position])
        }

        /**
         * Applies the same cap of two as SRTopicVH's question group: five questions keep the first
         * two, and a null list gives an empty result.
         */
        private fun takeQuestions(): List<String> {
            val result = mutableListOf<String>()
            questions?.toList()
                    ?.let {
                        if (it.size > 2) {
                            it.subList(0, 2)
                        } else {
                            it
                        }
                    }
                    ?.forEach { question ->
                        result.add(question)
                    }
            return result
        }
    }

    protected companion object TopicListCompanion
}
