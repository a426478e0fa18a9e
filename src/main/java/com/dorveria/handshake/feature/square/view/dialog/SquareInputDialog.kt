/*
 * Base bottom input dialog used by the comment and report-other dialogs. readArguments applies a
 * no-title style. onCreateContent looks up the input and send views and makes a tap on the mask
 * dismiss the dialog. Subclasses call super.onCreateContent first, so inputText and sendButton are
 * set before they wire them; they also manage the sending flag themselves. onStart pins the window
 * to the bottom at full width, with a height taken from a dimension resource.
 */
package com.dorveria.handshake.feature.square.view.dialog

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import com.dorveria.handshake.R
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.view.dialogfragment.StyledDialogFragment

open class SquareInputDialog: StyledDialogFragment() {

    /**
     * In-flight guard set and cleared by subclasses, so a second tap on send does nothing while a
     * request runs.
     */
    protected var sending = false
    protected var inputText: EditText? = null
    protected var sendButton: TextView? = null

    override fun getLayoutId() = R.layout.dialog_square_input

    override fun readArguments(savedInstanceState: Bundle?) {
        super.readArguments(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.SquareDialog)
    }

    override fun onCreateContent(savedInstanceState: Bundle?) {
        inputText = findViewById(R.id.inputText)
        sendButton = findViewById(R.id.sendButton)
        val maskFrame: FrameLayout = findViewById(R.id.maskFrame)
        maskFrame.setOnClickListener(object: GKOnClickListener() {
            override fun onViewClicked(id: Int, view: View) {
                dismissAllowingStateLoss()
            }
        })
    }
    
    override fun onStart() {
        super.onStart()
        val dialog = dialog ?: return
        val window = dialog.window ?: return
        val params = window.attributes
        params.width = ViewGroup.LayoutParams.MATCH_PARENT
        // The height comes from customMinHeightTouch rather than WRAP_CONTENT, unlike the menu and
        // report dialogs.
        params.height = window.context.resources.getDimensionPixelOffset(R.dimen.customMinHeightTouch)
        params.gravity = Gravity.BOTTOM
        window.attributes = params
    }
}
