/*
 * Shows a list of characters in a dialog and reports the picked one through a Maybe. newInstance
 * stores the list as JSON in the fragment arguments, and onCreateContent parses it back into a
 * CharacterSelectorAdapter. CharacterSelectEvent posts on RxBus that carry this dialog's hashKey
 * set the adapter's selected item. The confirm button marks the dialog confirmed only when an item
 * is selected. Every dismissal ends in completeSelection, which emits that item or completes
 * empty.
 */
package com.dorveria.handshake.feature.maskedball.view.dialog

import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.dorveria.handshake.R
import com.dorveria.handshake.model4.Character
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.view.dialogfragment.StyledDialogFragment
import com.dorveria.handshake.feature.maskedball.model.event.CharacterSelectEvent
import com.dorveria.handshake.feature.maskedball.view.adapter.CharacterSelectorAdapter
import io.reactivex.Maybe
import io.reactivex.subjects.MaybeSubject

class CharacterSelectorDialog : StyledDialogFragment() {
    /**
     * A MaybeSubject emits at most one terminal signal, so later dismissals do not emit again.
     */
    private val selectionSubject = MaybeSubject.create<Character>()
    private var confirmed: Boolean = false
    private var adapter: CharacterSelectorAdapter? = null

    fun awaitSelection(): Maybe<Character> {
        postEmptyEvent()
        return selectionSubject
    }

    /**
     * Emits the selected character only when confirm was pressed with a selection. Cancel or any
     * other dismissal completes without a value.
     */
    private fun completeSelection() {
        if (confirmed) {
            adapter?.selectedItem?.let {
                selectionSubject.onSuccess(it)
                return
            }
            selectionSubject.onComplete()
        } else {
            selectionSubject.onComplete()
        }
    }

    override fun getLayoutId(): Int = R.layout.dialog_character_selection

    override fun onCreateContent(savedInstanceState: Bundle?) {
        // Taps outside the dialog do not dismiss it.
        dialog?.setCanceledOnTouchOutside(false)

        // Missing arguments give a null list, which is passed to the adapter as it is.
        val list = arguments?.getString(CHARACTER_LIST_KEY)?.let {
            Gson().fromJson<List<Character>>(it, CharacterListTypeToken().type)
        }

        val characterSelectorAdapter =
            CharacterSelectorAdapter(list, hashKey)
        adapter = characterSelectorAdapter
        findViewById<RecyclerView>(R.id.recycler_view).adapter = characterSelectorAdapter

        findViewById<TextView>(R.id.tv_cancel).setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(id: Int, view: View?) {
                dismissAllowingStateLoss()
            }
        })

        findViewById<TextView>(R.id.tv_confirm).setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(id: Int, view: View?) {
                if (adapter?.selectedItem != null) {
                    confirmed = true
                    dismissAllowingStateLoss()
                } else {
                    showToast("请先选头像")
                }
            }
        })
    }

    override fun onContentReady() {
        super.onContentReady()
        addSubscription(bindUntilDestroy(RxBus.observe(CharacterSelectEvent::class.java))
            .subscribe({
                // Events whose eventFilter differs from this dialog's hashKey are ignored. Errors
                // go to IgnoreThrowableAction.
                if (it.eventFilter == hashKey) adapter?.selectedItem = it.character
            }, IgnoreThrowableAction()))
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        completeSelection()
    }

    companion object {
        private const val CHARACTER_LIST_KEY = "character_list_key"
        /**
         * A null character list stores no JSON, so onCreateContent reads null back.
         */
        fun newInstance(characters: List<Character>?): CharacterSelectorDialog {
            val fragment = CharacterSelectorDialog()
            val args = Bundle()
            fragment.putStyle(args, 0)
            characters?.let {
                args.putString(CHARACTER_LIST_KEY, Gson().toJson(it))
            }
            fragment.arguments = args
            return fragment
        }
    }
}
