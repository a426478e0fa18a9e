/*
 * Shows a grid of share channels, plus an optional row of already selected channels, and reports
 * the tapped channel's id through a MaybeSubject. create stores the channel list as JSON and the
 * span count in the arguments, and readArguments parses them back; selectedItems is set only on
 * the instance field. Item taps arrive as RxBus ShareItemClickEvent values tagged with this
 * dialog's hashKey. The dialog records the id and dismisses, and onDismiss turns the recorded id,
 * or its absence, into the subject's single result.
 */
package com.dorveria.handshake.feature.share.view

import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.dorveria.handshake.R
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.view.dialogfragment.StyledDialogFragment
import com.dorveria.handshake.share.ShareChannel
import io.reactivex.subjects.MaybeSubject

/**
 * 分享对话框
 */
class ShareDialog : StyledDialogFragment() {

    private var shareItems: List<ShareChannel>? = null
    private var selectedItems: List<ShareChannel>? = null
    private var selectedItemId: String? = null

    /**
     * A MaybeSubject accepts only its first terminal signal, so repeated dismissals cannot deliver
     * a second result, and a subscriber that arrives later still receives the cached one.
     */
    private val maybeSubject by lazy { MaybeSubject.create<String>() }

    // 每行按钮数量
    private var spanCount = 4

    companion object {
        private const val BUNDLE_KEY_SHARE_ITEMS = "share_items_key"
        private const val BUNDLE_KEY_SPAN_COUNT = "span_count_key"

        fun create(
            shareItems: List<ShareChannel>,
            spanCount: Int? = null,
            selectedItems : List<ShareChannel>? = null,
        ): ShareDialog {
            val fragment = ShareDialog()
            val bundle = Bundle()
            fragment.putStyle(bundle, 2)
            // Channels travel through the Bundle as a JSON string, and readArguments parses them
            // back with ShareItemTypeToken.
            bundle.putString(BUNDLE_KEY_SHARE_ITEMS, Gson().toJson(shareItems))
            // When no count is given the key stays absent and readArguments falls back to 4.
            if (spanCount != null) {
                bundle.putInt(BUNDLE_KEY_SPAN_COUNT, spanCount)
            }
            fragment.selectedItems = selectedItems
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * 用于获取 List<ShareChannel> 泛型类型的 TypeToken
     */
    class ShareItemTypeToken : TypeToken<List<ShareChannel>>()

    private fun emitResult() {
        /**
         * A recorded id becomes onSuccess; null, from a cancel or from a dismissal without a tap,
         * becomes onComplete.
         */
        selectedItemId?.let {
            maybeSubject.onSuccess(it)
        } ?: maybeSubject.onComplete()
    }

    override fun getLayoutId() = R.layout.dialog_share

    override fun onContentReady() {
        super.onContentReady()

        // 监听 shareitem 的点击事件
        addSubscription(bindUntilDestroy(
                RxBus.observe(ShareItemClickEvent::class.java)
                        .filter { ev -> ev.type == hashKey }
        ).subscribe({ event ->
            selectedItemId = event.shareItemId
            // The id is stored before dismissing because onDismiss reads it to choose the result.
            dismissAllowingStateLoss()
        }, IgnoreThrowableAction()))
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)

        // 分享对话框关闭的时候，判断分享结果，并分发
        emitResult()
    }

    fun getResultSubject(): MaybeSubject<String> {
        postEmptyEvent()
        return maybeSubject
    }

    override fun onCreateContent(savedInstanceState: Bundle?) {
        val container = view?.findViewById<RecyclerView>(R.id.recycler_view)
        container?.let { rv ->
            val layoutManager = rv.layoutManager
            (layoutManager as? GridLayoutManager)?.spanCount = spanCount
            // The hashKey passed here is the value the RxBus filter in onContentReady matches, so
            // taps from this list reach this dialog.
            rv.adapter = ShareItemAdapter(shareItems ?: emptyList(), hashKey)
        }

        val selectedContainer = view?.findViewById<RecyclerView>(R.id.selected_recycler_view)
        selectedContainer?.let { rv ->
            val selectedShareChannels = selectedItems
            // A null or empty selection hides the second list entirely.
            if (selectedShareChannels == null || selectedShareChannels.isEmpty()) {
                rv.visibility = View.GONE
            } else {
                rv.visibility = View.VISIBLE
                // Uses the same hashKey as the main list, so a tap in either list selects a
                // channel and dismisses.
                rv.adapter = ShareItemAdapter(selectedShareChannels, hashKey, R.layout.list_item_selected_share)
            }
        }
        val cancelTextView = view?.findViewById<TextView>(R.id.tv_cancel)
        cancelTextView?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(viewId: Int, v: View) {
                // Clearing the id makes onDismiss complete the subject without a value.
                selectedItemId = null

                // 取消分享
                dismissAllowingStateLoss()
            }
        })
    }

    override fun readArguments(bundle: Bundle?) {
        super.readArguments(bundle)

        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Theme_ShareDialog)

        arguments?.run {
            // The TypeToken subclass keeps the full List<ShareChannel> type, so Gson builds
            // ShareChannel elements instead of generic maps.
            getString(BUNDLE_KEY_SHARE_ITEMS)?.let { shareItems = Gson().fromJson(it, ShareItemTypeToken().type) }
            // Overwrites the field on every read, using 4 when create received no span count.
            spanCount = getInt(BUNDLE_KEY_SPAN_COUNT, 4)
        }
    }
}
