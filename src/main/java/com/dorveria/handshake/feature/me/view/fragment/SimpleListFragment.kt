/*
 * Serves as the base for editor pages that show their fields as a list and save through the
 * picture submit flow. It sets up the list view with padding and dividers. It listens on the bus
 * for content-changed events whose eventFilter equals this page's hashId, and passes each one's id
 * and content to onContentChanged, which stores the content by default.
 */
package com.dorveria.handshake.feature.me.view.fragment

import android.os.Bundle
import androidx.recyclerview.widget.RecyclerView
import com.dorveria.handshake.R
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.feature.chat.decoration.SkipLastItemDecoration
import com.dorveria.handshake.profile.event.SimpleEditorContentChangedEvent as EditorContentChangedEvent

/**
 * 以列表形式展示编辑内容的页面基类
 * 监听当前页面的编辑内容变化事件，交由[onContentChanged]处理
 */
abstract class SimpleListFragment : PictureSubmitFragment() {
    protected var recyclerView: RecyclerView? = null

    override fun onInitViews(savedInstanceState: Bundle?) {
        super.onInitViews(savedInstanceState)
        // recyclerView stays null when the layout has no recycler_view, so subclasses must check
        // it before use.
        recyclerView = findViewById<RecyclerView>(R.id.recycler_view)?.also {
            it.setHasFixedSize(true)
            it.setBackgroundResource(R.color.color_white)
            // Pads the list horizontally by the inset_5 dimension and leaves the top and bottom
            // unpadded.
            val dp5 = it.context!!.resources.getDimensionPixelSize(R.dimen.inset_5)
            it.setPadding(dp5, 0, dp5, 0)
            it.addItemDecoration(
                SkipLastItemDecoration(it.context, 1, R.drawable.divider_address_book, false)
            )
        }
    }

    override fun onInitSubscriptions() {
        super.onInitSubscriptions()
        // 修改文本类型信息
        addSubscription(
            bindToLifecycle(RxBus.observe(EditorContentChangedEvent::class.java))
                .filter { hashId == it.eventFilter }
                .subscribe(
                    { onContentChanged(it.id, it.content) },
                    IgnoreThrowableAction()
                )
        )
    }

    override fun getLayoutId(): Int = R.layout.fragment_simple_list

    /**
     * Stores the edited content as the item's value.
     */
    protected open fun onContentChanged(id: Int, content: String?) {
        // Subclasses can override this to check or reformat the content before it is stored.
        setItemValue(id, content)
    }

    /**
     * 返回展示列表的 RecyclerView
     */
    protected fun save(): RecyclerView? = recyclerView


}
