/*
 * Bottom menu dialog that lists the given strings and reports the choice as an RxJava 2 Maybe. Its
 * adapter is given this dialog's hashKey, and a SquareMenuActionEvent on RxBus with a matching
 * eventFilter records the index (null on cancel) and dismisses. onDismiss then settles
 * resultSubject with that index, or completes it empty. Reading result also calls postEmptyEvent
 * before returning the subject.
 */
package com.dorveria.handshake.feature.square.view.dialog

import android.content.DialogInterface
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dorveria.handshake.R
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.friend.switchmap.SquareMenuAdapter
import com.dorveria.handshake.publish.event.SquareMenuActionEvent
import com.dorveria.handshake.common.view.dialogfragment.StyledDialogFragment
import io.reactivex.Maybe
import io.reactivex.subjects.MaybeSubject

class SquareMenuDialog : StyledDialogFragment() {

    companion object {

        private const val MENU_ARRAY_KEY = "menu_array_key"

        fun newInstance(menuArray: Array<String>): SquareMenuDialog {
            val dialog = SquareMenuDialog()
            val args = Bundle()
            args.putStringArray(MENU_ARRAY_KEY, menuArray)
            dialog.arguments = args
            return dialog
        }
    }

    private var selectedIndex: Int? = null
    /**
     * A MaybeSubject settles once and ignores later terminal calls, so only the first dismissal
     * decides the result.
     */
    private val resultSubject: MaybeSubject<Int> = MaybeSubject.create()
    val result: Maybe<Int>
        get() {
            postEmptyEvent()
            return resultSubject
        }

    override fun onContentReady() {
        super.onContentReady()
        addSubscription(bindUntilDestroy(RxBus.observe(SquareMenuActionEvent::class.java))
                .filter { it.eventFilter == hashKey }
                .subscribe({
                    // Example: tapping item 2 stores 2 and the Maybe succeeds with 2, while cancel
                    // stores null and the Maybe completes empty.
                    selectedIndex = if (it.isCancel) null else it.index
                    dismissAllowingStateLoss()
                }, IgnoreThrowableAction()))
    }

    override fun onCreateContent(savedInstanceState: Bundle?) {
        // Can be null when there are no arguments; it is passed to the adapter as it is.
        val menuArray = arguments?.getStringArray(MENU_ARRAY_KEY)

        val listView: RecyclerView? = findViewById(R.id.menuList)
        listView?.adapter = SquareMenuAdapter(hashKey, menuArray)
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        notifyResult()
    }

    private fun notifyResult() {
        selectedIndex?.let {
            resultSubject.onSuccess(it)
        } ?: resultSubject.onComplete()
    }

    override fun getLayoutId() = R.layout.dialog_square_menu

    override fun onStart() {
        super.onStart()
        val dialog = dialog ?: return
        val window = dialog.window ?: return
        val params = window.attributes
        params.width = ViewGroup.LayoutParams.MATCH_PARENT
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT
        params.gravity = Gravity.BOTTOM
        window.attributes = params
    }
}
