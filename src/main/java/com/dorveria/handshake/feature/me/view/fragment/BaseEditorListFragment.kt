/*
 * Base for list-style profile editors. initView sets up a gray, horizontally padded RecyclerView
 * with a divider, and subscribeEvents listens on the event bus for EditorEvent results. Only
 * events whose type equals the subclass's getEditorType() reach onEditorResult, so several editors
 * can share one bus without receiving each other's results. Subclasses reach the list through
 * getRecyclerView(), which returns null until initView has run.
 */
package com.dorveria.handshake.feature.me.view.fragment

import android.os.Bundle
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView
import com.dorveria.handshake.R
import com.dorveria.handshake.biz.editor.select.event.EditorEvent
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction as ErrorAction
import com.dorveria.handshake.common.model.bus.RxBus as EventBus

abstract class BaseEditorListFragment : BaseUpdateUserInfoFragment() {

    private var recyclerView: RecyclerView? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_edit_selection
    }

    protected abstract fun getEditorType(): Int

    protected abstract fun onEditorResult(value: String?, extra: String?)

    override fun subscribeEvents() {
        super.subscribeEvents()
        // The filter compares plain type ids: an editor returning 3 receives only events whose
        // getType() is 3. Errors from the stream go to ErrorAction.
        val subscription = bindLifecycle(EventBus.toObservable(EditorEvent::class.java))
            .filter(rx.functions.Func1<EditorEvent, Boolean> { editorEvent -> getEditorType() == editorEvent.getType() })
            .subscribe(rx.functions.Action1<EditorEvent> { editorEvent ->
                onEditorResult(editorEvent.getValue(), editorEvent.getExtra())
            }, ErrorAction())
        addSubscription(subscription)
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        recyclerView = findViewById<RecyclerView>(R.id.ry_edit_selection)
        recyclerView?.apply {
            setHasFixedSize(true)
            setBackgroundResource(R.color.background_gray)
            // Padding is horizontal only: standard_padding on the left and right, 0 at the top and
            // bottom.
            val horizontalPadding = context.resources
                .getDimensionPixelSize(R.dimen.standard_padding)
            setPadding(horizontalPadding, 0, horizontalPadding, 0)
            val divider = DividerItemDecoration(context, DividerItemDecoration.VERTICAL)
            val dividerDrawable = ContextCompat.getDrawable(context, R.drawable.divider_0_5_dp_e9e9e9)
            divider.setDrawable(dividerDrawable!!)
            addItemDecoration(divider)
        }
    }

    protected fun getRecyclerView(): RecyclerView? {
        return recyclerView
    }


}
