/*
 * Base for edit forms built from SimpleEditorItem rows held in formItems. The save button and the
 * back key both start from isModified. An unchanged form just leaves. A changed form has its
 * required items checked and is then passed to the subclass's performSave. Subclasses fill
 * formItems, supply initial values through getDefaultItemValue and write edits through
 * setItemValue. When back is pressed with changes, an UnsavedExitDialogFragment asks whether to
 * save or discard.
 */
package com.dorveria.handshake.feature.me.view.fragment

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.dorveria.handshake.R
import com.dorveria.handshake.analytics.SensorsTracker
import com.dorveria.handshake.profile2.SimpleEditorItem
import com.dorveria.handshake.common.BackPressHandler
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction
import com.dorveria.handshake.common.view.fragment.FDFragment
import com.dorveria.handshake.feature.me.view.dialogfragment.UnsavedExitDialogFragment
import rx.functions.Action1

abstract class BaseEditorFragment : FDFragment(), BackPressHandler {

    protected var formItems: Array<SimpleEditorItem>? = null

    protected var isEdited: Boolean = false

    override fun getLayoutId(): Int {
        return R.layout.fragment_base_editor
    }

    override fun onInitViews(savedInstanceState: Bundle?) {
        super.onInitViews(savedInstanceState)
        setupSaveButton()
    }

    private fun setupSaveButton() {
        val saveButton = findView<TextView>(R.id.save)
        saveButton!!.setText(R.string.save)
        saveButton.visibility = View.VISIBLE
        SensorsTracker.trackEvent(saveButton, tracker, hashMapOf<String, Any>("element_content" to "保存"))
        saveButton.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(v: Int, view: View) {
                save()
            }
        })
    }

    /**
     * Example: no edits means goBack; an edit with an empty required item means a toast and stop;
     * otherwise performSave runs.
     */
    private fun save() {
        if (isModified()) {
            if (setupCloseButton()) {
                performSave()
            }
        } else {
            goBack()
        }

    }

    abstract fun performSave()

    /**
     * Checks required items in order: the first one whose content is null or empty shows its
     * toastText and returns false, so only one missing item is reported per attempt.
     */
    protected open fun setupCloseButton(): Boolean {
        if (formItems != null) {
            for (item in formItems!!) {
                if (item.isRequired) {
                    val content = item.content
                    if (content == null || content.isEmpty()) {
                        val toastText = item.toastText
                        showShortToast(toastText)
                        return false
                    }
                }
            }
        }
        return true
    }

    /**
     * Only editable items count, and the item with id 3 is always skipped. With the default null
     * initial value, an item counts as modified only when it holds non-empty content, so ""
     * against null is no change.
     */
    protected open fun isModified(): Boolean {
        if (formItems != null) {
            for (item in formItems!!) {
                if (item.isEditable && item.id != 3 && !equalsOrBothEmpty(
                        item.content,
                        getDefaultItemValue(item.id)
                    )
                ) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * t1 t2为null或空时也相等
     */
    protected fun equalsOrBothEmpty(t1: String?, t2: String?): Boolean {
        // Example: (null, "") gives true, ("a", "a") gives true, and ("a", null) gives false.
        val emptyT1 = t1 == null || t1.isEmpty()
        val emptyT2 = t2 == null || t2.isEmpty()
        return emptyT1 && emptyT2 || t1 == t2
    }

    /**
     * 初始化时的值
     */
    protected open fun getDefaultItemValue(itemId: Int): String? {
        return null
    }

    /**
     * Returns the content of the first item with a matching id, or null when none matches or
     * formItems is unset.
     */
    protected fun getItemValue(itemId: Int): String? {
        if (formItems != null) {
            for (item in formItems!!) {
                if (itemId == item.id) {
                    return item.content
                }
            }
        }
        return null
    }

    protected fun setItemValue(itemId: Int, content: String?) {
        if (formItems != null) {
            for (item in formItems!!) {
                // Every item with this id is updated, not only the first, and each one is marked
                // as passed.
                if (itemId == item.id) {
                    item.isPassed = true
                    item.content = content
                }
            }
        }
    }

    /**
     * Returning true consumes the back press while the dialog is shown; with no changes, false
     * lets the default back handling run.
     */
    override fun onBackPressed(): Boolean {
        var isHandled = false
        if (isModified()) {
            UnsavedExitDialogFragment.newInstance(tracker).bindCancelButton().subscribe(
                Action1 { result ->
                    if (result == true) {
                        save()
                    } else if (result == false) {
                        popBackStackCount(1)
                    }
                }, IgnoreThrowableAction()
            )
            isHandled = true
        } else {
            isHandled = false
        }
        return isHandled
    }
}
