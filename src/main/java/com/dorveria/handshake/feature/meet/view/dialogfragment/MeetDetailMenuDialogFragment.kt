/*
 * Shows a bottom-sheet menu for a meet. create serializes the Meet to JSON with Gson and stores it
 * with the source page id, and readArguments parses both back. onViewReady fills a RecyclerView
 * with a MeetMenuAdapter, or hides the list when no meet was parsed. onInitialize subscribes to
 * MeetMenuEvent on the event bus and dismisses the dialog when an event carries the same source
 * page id. onStart makes the window full-width, anchors it to the bottom and sets its animation.
 */
package com.dorveria.handshake.feature.meet.view.dialogfragment

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.dorveria.handshake.R
import com.dorveria.handshake.meetapi.model.Meet
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.Logger
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction as ErrorAction
import com.dorveria.handshake.common.model.bus.RxBus as EventBus
import com.dorveria.handshake.common.view.dialogfragment.ZHBaseDialogFragment
import com.dorveria.handshake.module.meet.helper.event.MeetMenuEvent
import com.dorveria.handshake.module.meet.view.adapter.MeetMenuAdapter

class MeetDetailMenuDialogFragment : ZHBaseDialogFragment() {

    companion object {
        fun create(sourcePageId: Int, meet: Meet): MeetDetailMenuDialogFragment {
            val args = Bundle().apply {
                putInt("source_page_id", sourcePageId)
                // The Meet is passed as a JSON string, so readArguments has to parse it back with
                // Gson using the same type.
                putString("meet", Gson().toJson(meet))
            }
            val dialog = MeetDetailMenuDialogFragment()
            dialog.arguments = args

            return dialog
        }
    }

    // ---------------------------------------------------------------------------------------
    // Field
    // ---------------------------------------------------------------------------------------
    private var sourcePageId: Int? = null

    /**
     * This stays null until readArguments parses it and is reset in onRelease.
     */
    private var meet: Meet? = null

    private var listView: RecyclerView? = null

    private var closeView: TextView? = null

    // ---------------------------------------------------------------------------------------
    // Override
    // ---------------------------------------------------------------------------------------
    override fun getLayoutResId(): Int {
        return R.layout.dialog_meet_detail_menu
    }


    override fun onRelease() {
        super.onRelease()
        meet = null
    }

    // Lifecycle
    override fun clearRootView() {
        super.clearRootView()
        listView = null
        closeView = null
    }

    override fun onInitialize() {
        super.onInitialize()

        bindSubscription(bindLifecycle(
                EventBus.observe(MeetMenuEvent::class.java)
        ).filter {
            // Only events whose sourcePageId equals this dialog's are kept, and all events are
            // dropped while sourcePageId is null. For example, a menu opened for page 3 ignores an
            // event for page 5.
            ev ->
            this.sourcePageId?.let { sourcePageId ->
                sourcePageId == (ev as MeetMenuEvent).sourcePageId
            }?:false
        }.subscribe( {
            dismissDialog()
        }, ErrorAction()))
    }



    override fun readArguments(args: Bundle?) {
        super.readArguments(args)
        // If parsing throws, the error is logged and meet stays null, so onViewReady hides the
        // list. sourcePageId is assigned first and keeps its value, and getInt gives 0 for a
        // missing key.
        try {
            sourcePageId = arguments?.getInt("source_page_id")
            val gson = Gson()
            meet = gson.fromJson<Meet>(arguments?.getString("meet"), object : TypeToken<Meet>() {}.type)
        } catch (e: Exception) {
            Logger.log("MeetMenuDialogFragment", e.message)
        }
    }

    override fun onViewReady(savedInstanceState: Bundle?) {
        listView = findView(R.id.list_view) as RecyclerView?
        if (meet!=null){
            listView?.visibility=View.VISIBLE
            listView?.let {
                // meet is non-null only when arguments existed, and in that case getInt has
                // already set sourcePageId, so the !! holds here.
                it.adapter = MeetMenuAdapter(sourcePageId!!, meet!!)
            }
        }else{
            listView?.visibility=View.GONE
        }


        closeView = findView(R.id.cancel_text_view) as TextView?
        closeView?.let {
            it.setOnClickListener(object : GKOnClickListener() {
                override fun onViewClicked(id: Int, v: View?) {
                    dismissDialog()
                }
            })
        }
    }

    override fun onStart() {
        super.onStart()

        getDialogOrNull()?.let {
            it.window?.let {
                // The window attributes are read, changed and assigned back, so the window applies
                // the new width and height.
                it.attributes = it.attributes.apply {
                    this.width = ViewGroup.LayoutParams.MATCH_PARENT
                    this.height = ViewGroup.LayoutParams.WRAP_CONTENT
                }
                it.setGravity(Gravity.BOTTOM)
                it.setWindowAnimations(R.style.bottom_dialog_animation)
            }
        }
    }
}
