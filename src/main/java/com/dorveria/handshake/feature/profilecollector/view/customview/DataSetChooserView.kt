/*
 * A single-column scroll picker: a RecyclerView of strings with a LinearSnapHelper, plus a unit
 * label. The chosen value is whichever row covers the vertical centre of the list, falling back to
 * selectedData. setDataSet swaps the list, redraws it and scrolls to the chosen entry on the next
 * frame. A scroll listener scales each visible row, and tints it, by a Gaussian of its distance
 * from the centre. Owners read dataChose and can attach their own listeners through rvDataSet.
 */
package com.dorveria.handshake.feature.profilecollector.view.customview

import android.animation.ArgbEvaluator
import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.LinearSnapHelper
import com.dorveria.handshake.R
import com.dorveria.handshake.common.html.LayoutUtils
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder

class DataSetChooserView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null
) : ConstraintLayout(context, attrs) {

    private var unitView: TextView? = null

    private var recyclerView: RecyclerView? = null

    /**
     * DataSetAdapter reads this list. setDataSet replaces it as a whole and never changes it in
     * place.
     */
    private var dataSet = emptyList<String?>()

    /**
     * Set only by setDataSet. It is the target of the scroll that setDataSet posts and the
     * fallback when no row covers the centre.
     */
    private var selectedData: String? = null

    // 根据当前滚动位置计算出“视觉中心”下的 position
    private fun getCenterPosition(): Int {
        // 默认使用 selectedData 的 index
        val initialIndex = dataSet.indexOf(selectedData)
        // A layout manager that is not a LinearLayoutManager makes the function return
        // initialIndex at once. Example: with height 500 the centre is 250, and a row spanning
        // 230..290 is returned. The first match wins, so when two rows share the centre line the
        // upper one is returned.
        val ret = recyclerView?.let { rv ->
            val lm = rv.layoutManager as? LinearLayoutManager ?: return initialIndex

            val first = lm.findFirstVisibleItemPosition()
            val last = lm.findLastVisibleItemPosition()

            val centerY = rv.height / 2

            if (first <= last) {
                for (pos in first..last) {
                    val v = lm.findViewByPosition(pos)
                    if (v != null) {
                        val top = v.top
                        val bottom = v.bottom
                        if (top <= centerY && bottom >= centerY) {
                            return pos
                        }
                    }
                }
            }
            // fallback 使用当前已选中的 index
            initialIndex
        } ?: initialIndex

        return ret
    }

    /**
     * getOrNull turns a -1 from indexOf, or any stale index, into a fallback to selectedData.
     */
    val dataChose: String?
        get() = dataSet.getOrNull(getCenterPosition()) ?: selectedData

    val tvUnit: TextView?
        get() = unitView

    val rvDataSet: RecyclerView?
        get() = recyclerView

    private val argbEvaluator = ArgbEvaluator()

    fun setDataSet(dataSet: List<String>, chosenData: String? = null) {
        this.dataSet = dataSet
        // A null chosenData selects the first entry; an empty list leaves selectedData null.
        this.selectedData = chosenData ?: dataSet.getOrNull(0)

        recyclerView?.apply {
            adapter?.notifyDataSetChanged()

            // post delays the scroll until after the adapter change. indexOf is computed at that
            // point, against whatever list is current then.
            post {
                scrollToPosition(this@DataSetChooserView.dataSet.indexOf(selectedData))
            }
        }
    }

    // 根据缩放比例对 itemView 变色
    private fun applyTextColorForScale(itemView: View, scale: Float) {
        // scale 从 1.0 → 2.0，对应 fraction 从 0.0 → 1.0
        val fraction = (scale - 1) / 1f  // (2.0f - 1f)

        val tvUnit = itemView.findViewById<TextView>(R.id.tv_data)
        tvUnit?.let {
            // A fraction of 0 gives color_text_placeholder and 1 gives color_text_332; a scale of
            // 1.5 gives the colour halfway between them.
            val color = argbEvaluator.evaluate(
                    fraction,
                    ContextCompat.getColor(it.context, R.color.color_text_placeholder),
                    ContextCompat.getColor(it.context, R.color.color_text_332)
            ) as Int

            it.setTextColor(color)
        }
    }

    /**
     * Applied in sp only when each ItemViewHolder is created, so rows that already exist keep
     * their old size.
     */
    var dataContentTextSize: Float = 8f

    /**
     * Turns off only the scaling; applyTextColorForScale still tints every row.
     */
    var enableGaussianScale: Boolean = true

    init {
        initViews()
    }

    private fun initViews() {
        LayoutUtils.inflate(R.layout.layout_data_set_chooser, this, true)

        unitView = findViewById(R.id.tv_unit)
        recyclerView = findViewById<RecyclerView>(R.id.rv_data_set)?.also {
            it.adapter = DataSetAdapter()
        }

        // The snap helper settles each fling with a row on the centre, which is the row
        // getCenterPosition reports.
        LinearSnapHelper().attachToRecyclerView(recyclerView)

        // Gaussian Scale + “渐变色” 的 OnScrollListener
        recyclerView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(rv: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(rv, dx, dy)

                // post applies the scale and colour after the current scroll pass has moved the
                // children.
                post {
                    // maxScale is added to baseScale, so scale runs from 1.0 far from the centre
                    // to 2.0 at the centre.
                    val maxScale = 1.0f
                    val sigma = 150.0
                    val baseScale = 1.0f

                    for (i in 0 until rv.childCount) {
                        val child = rv.getChildAt(i)
                        val childCenterY = (child.top + child.bottom) / 2

                        val scale = gaussianScaleAt(rv, childCenterY, baseScale, maxScale, sigma)

                        if (enableGaussianScale) {
                            child.scaleX = scale
                            child.scaleY = scale
                        }

                        // 调用变色方法
                        applyTextColorForScale(child, scale)
                    }
                }
            }
        })
    }

    // 根据某个 child 的中心 Y 计算 scale
    private fun gaussianScaleAt(
            rv: RecyclerView,
            childCenterY: Int,
            baseScale: Float,
            maxScale: Float,
            sigma: Double
    ): Float {
        // (rv.top + rv.bottom) / 2 is integer division before the conversion to Double. Example:
        // with sigma 150, a distance of 150 gives e^-0.5 ≈ 0.607 and a scale of about 1.61; a
        // distance of 300 gives about 1.14.
        val distance = childCenterY.toDouble() - (rv.top + rv.bottom) / 2
        return (baseScale + maxScale * Math.pow(Math.E, -Math.pow(distance, 2.0) / (2 * Math.pow(sigma, 2.0)))).toFloat()
    }

    inner class DataSetAdapter : RecyclerView.Adapter<BaseViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
            return ItemViewHolder(
                    LayoutUtils.inflate3(R.layout.item_data_chooser, parent)
            )
        }

        /**
         * The count is read live from dataSet, so notifyDataSetChanged after a swap is enough to
         * resize the list.
         */
        override fun getItemCount() = dataSet.size

        override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
            (holder as? ItemViewHolder)?.textView?.text = dataSet[position].toString()
        }
    }

    /**
     * An inner class, so it can read dataContentTextSize from the enclosing view when each holder
     * is created.
     */
    inner class ItemViewHolder(itemView: View) : BaseViewHolder(itemView) {
        val textView: TextView? = findView(R.id.tv_data)

        init {
            textView?.setTextSize(TypedValue.COMPLEX_UNIT_SP, dataContentTextSize)
        }
    }

}
