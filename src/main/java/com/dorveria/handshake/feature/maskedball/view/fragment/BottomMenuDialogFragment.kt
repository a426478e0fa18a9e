/*
 * Base for bottom sheet menus whose items come from the subclass's getMenuItems. readArguments has
 * to run before onCreateContent, because it stores the source page id and the tracking parameters
 * that the adapter and the cancel button's tracking need, and both are forced non-null there. The
 * dialog closes itself on the cancel button and on any ItemTitleEvent carrying the same page id.
 * onStart stretches the window to full width at the bottom of the screen and applies the dialog
 * animation.
 */
package com.dorveria.handshake.feature.maskedball.view.fragment

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.dorveria.handshake.R
import com.dorveria.handshake.analytics.SensorsTracker
import com.dorveria.handshake.common.DebugLog
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction
import com.dorveria.handshake.common.model.action.SafeAction
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.view.dialogfragment.StyledDialogFragment
import com.dorveria.handshake.feature.maskedball.model.event.ItemTitleEvent
import com.dorveria.handshake.feature.maskedball.view.adapter.BottomMenuAdapter
import com.dorveria.handshake.feature.maskedball.view.adapter.MenuItem
import com.dorveria.handshake.tracking.SensorsEventParams

abstract class BottomMenuDialogFragment : StyledDialogFragment() {
    private var sourcePageId : Int ?= null
    private var recyclerView: RecyclerView? = null
    private var cancelButton: TextView? = null
    private var viewScreenHelper: SensorsEventParams? = null

    override fun clearViews() {
        super.clearViews()
        recyclerView = null
        cancelButton = null
    }
    override fun onContentReady() {
        super.onContentReady()

        // Events from other pages are filtered out by page id, and errors in the stream are
        // ignored.
        addSubscription(
            bindLifecycle(RxBus.observe(ItemTitleEvent::class.java))
                .filter({ sourcePageId == it.pageId })
                .subscribe(object : SafeAction<ItemTitleEvent>() {
                override fun handle(event: ItemTitleEvent) {
                    dismissAllowingStateLoss()
                }
            }, IgnoreThrowableAction())
        )
    }
    override fun onCreateContent(savedInstanceState: Bundle?) {
        recyclerView = view?.findViewById(R.id.c_recycler_view_0)
        recyclerView?.let {
            it.adapter = BottomMenuAdapter(sourcePageId!!, getMenuItems(), viewScreenHelper!!)
        }

        cancelButton = view?.findViewById(R.id.c_text_view_0)
        SensorsTracker.trackEvent(cancelButton, viewScreenHelper, object : HashMap<String, Any>() {
            init {
                put("element_content", "取消")
            }
        })
        cancelButton?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(viewId: Int, v: View) {
                dismissAllowingStateLoss()
            }
        })
    }

    override fun getLayoutId() = R.layout.b_fragment_dialog_bottom_menu

    override fun onStart() {
        super.onStart()

        // This runs in onStart, once the dialog window exists. The attributes are copied, changed
        // and set back so that the window applies them.
        dialog?.window?.let { dialogWindow ->
            val dialogWindowAttributes = dialogWindow.attributes
            dialogWindowAttributes.width = ViewGroup.LayoutParams.MATCH_PARENT
            dialogWindowAttributes.height = ViewGroup.LayoutParams.WRAP_CONTENT
            dialogWindow.attributes = dialogWindowAttributes
            dialogWindow.setGravity(Gravity.BOTTOM)
            dialogWindow.setWindowAnimations(R.style.DialogAnimation)
        }
    }
    override fun readArguments(from: Bundle?) {
        super.readArguments(from)

        arguments?.let {
            // getInt yields 0 when the key is missing, so sourcePageId is non-null whenever
            // arguments exist. Without arguments both fields stay null, and onCreateContent
            // requires them.
            sourcePageId = it.getInt("source_page_id")
            parseViewScreenHelper(it)
        }
    }
    /**
     * Reads the parent page's tracking parameters from JSON. A missing string, a parse failure
     * (which is only logged) or a null result all fall back to trackParams.
     */
    private fun parseViewScreenHelper(from: Bundle) {
        var trackViewScreenHelper: SensorsEventParams? = null
        try {
            trackViewScreenHelper = Gson().fromJson<SensorsEventParams>(
                from.getString("parent_sa_app_view_screen_helper"),
                MenuTypeToken().type
            )
        } catch (e: Exception) {
            DebugLog.debug("MeetMenuDialogFragment", e.message)
        }
        if (null == trackViewScreenHelper) {
            trackViewScreenHelper = trackParams
        }

        viewScreenHelper = trackViewScreenHelper
    }
    abstract fun getMenuItems(): MutableList<MenuItem>

    class MenuTypeToken : TypeToken<SensorsEventParams?>() {

    }
}
