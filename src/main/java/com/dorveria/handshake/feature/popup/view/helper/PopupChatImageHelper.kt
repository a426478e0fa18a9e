/*
 * Connects the chat toolbar's image button to image picking. A click drops focus from the text
 * input and asks for storage permissions; on grant it shows a SelectImageFragment tagged with the
 * fragment's hashId. Picked results come back over RxBus as SelectionResult events, filtered by
 * that same hashId, and their paths go to the ToolbarCallback's onTextList. bind must run before
 * initViews, because every method reads the fragment through the weak reference and does nothing
 * if it is missing.
 */
package com.dorveria.handshake.feature.popup.view.helper

import android.Manifest
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import com.dorveria.handshake.R
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.permission.PermissionRequester
import com.dorveria.handshake.common.view.fragment.FDFragment
import com.dorveria.handshake.feature.image.view.fragment.SelectImageFragment
import com.dorveria.handshake.gallery.request.SelectionResult
import java.lang.ref.WeakReference

class PopupChatImageHelper(private val iSendMsg: ToolbarCallback) {

    /**
     * Held weakly, so this helper does not keep the fragment alive; each use re-reads it and
     * returns early once it has been collected.
     */
    private var fragmentRef: WeakReference<FDFragment>? = null
    private var inputText: EditText? = null
    private var imageButton: ImageView? = null

    private val clickListener = object : GKOnClickListener() {
        override fun onViewClicked(viewId: Int, view: View?) {
            when (viewId) {
                R.id.tool_bar_image_button -> {
                    inputText?.clearFocus()
                    requestStoragePermission()
                }
            }
        }
    }

    private fun getFragment(): FDFragment? {
        return fragmentRef?.get()
    }

    fun bind(fragment: FDFragment) {
        fragmentRef = WeakReference(fragment)
        // Each call adds another subscription, tied to the fragment just bound.
        observeSendEvent()
    }

    /**
     * With dynamic true, both views are found directly on the fragment by the expanded-chat ids.
     * Otherwise they are found inside the toolbar layout, and if that layout is missing both stay
     * null and no click listener is attached.
     */
    fun initViews(dynamic: Boolean = false) {
        val fragment = getFragment() ?: return
        if (dynamic) {
            inputText = fragment.findViewById(R.id.fragment_expanded_chat_input_text) as EditText?
            imageButton = fragment.findViewById(R.id.tool_bar_image_button) as ImageView?
        } else {
            val layout: View? = fragment.findViewById(R.id.expanded_chat_tool_bar_layout)
            inputText = layout?.findViewById(R.id.tool_bar_text_input)
            imageButton = layout?.findViewById(R.id.tool_bar_image_button)
        }
        imageButton?.setOnClickListener(clickListener)
    }

    // Sends the images picked for this fragment.
    private fun observeSendEvent() {
        val fragment = getFragment() ?: return
        // The hashId filter drops results meant for other fragments. Errors are swallowed by
        // IgnoreThrowableAction, and the stream is bound to the fragment's lifecycle.
        fragment.addSubscription(
            fragment.bindToLifecycle(RxBus.observe(SelectionResult::class.java))
                .filter { fragment.hashId == it?.index }
                .subscribe(
                    { selectionResult -> iSendMsg.onTextList(selectionResult.paths) },
                    IgnoreThrowableAction()
                )
        )
    }

    private fun requestStoragePermission() {
        val fragment = getFragment() ?: return
        fragment.addSubscription(
            fragment.bindToLifecycle(
                PermissionRequester.requestPermissions(
                    fragment,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
            )
                .subscribe(
                    { granted ->
                        if (granted) {
                            // The picker gets the fragment's hashId, so its SelectionResult passes
                            // the filter in observeSendEvent.
                            SelectImageFragment.newInstance(fragment.hashId, 9).postShowEvent()
                        } else {
                            // On denial a short toast is shown and no picker opens.
                            fragment.showShortToast("授权失败，请到设置页面打开存储权限")
                        }
                    },
                    IgnoreThrowableAction()
                )
        )
    }
}
