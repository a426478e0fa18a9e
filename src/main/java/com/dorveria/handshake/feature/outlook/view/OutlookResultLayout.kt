/*
 * A RecyclerView that listens for its embedded guide web view becoming ready, then expands its
 * adapter if that adapter is Expandable and notifies the optional ResultCallback.
 */
package com.dorveria.handshake.feature.outlook.view

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.RecyclerView
import com.dorveria.handshake.feature.outlook.view.adapter.Expandable

class OutlookResultLayout : RecyclerView, TopicGuideWebView.GuideReadyListener {
    constructor(context: Context) : super(context)

    constructor(context: Context, attributeSet: AttributeSet?) : super(context, attributeSet)

    constructor(context: Context, attributeSet: AttributeSet?, defStyle: Int) : super(context, attributeSet, defStyle)

    var callback: ResultCallback? = null

    override fun onGuideReady() {
        // 展开布局
        (adapter as? Expandable)?.expand()
        // Runs even when the adapter is not Expandable.
        callback?.onResultReady()
    }

    interface ResultCallback {
        fun onResultReady()
    }
}
