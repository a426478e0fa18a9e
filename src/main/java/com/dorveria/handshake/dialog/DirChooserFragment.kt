/*
 * Shows a bottom-anchored dialog listing directories and closes it once a matching directory
 * selection arrives on the event bus. newInstance packs the page id, current index and a JSON copy
 * of the list into arguments, and readArguments unpacks them into the nullable fields.
 * onCreateContent hands them to the adapter, and onContentReady listens for DirSelection events
 * that carry the same page id.
 */
package com.dorveria.handshake.dialog

import android.os.Bundle
import android.view.Gravity
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.dorveria.handshake.R
import com.dorveria.handshake.common.DebugLog
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction
import com.dorveria.handshake.common.helper.data.DataHelper as ListModel
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.html.DisplayUtils
import com.dorveria.handshake.common.view.dialogfragment.StyledDialogFragment
import com.dorveria.handshake.gallery.model.DirInfo
import com.dorveria.handshake.gallery.request.DirSelection
import com.dorveria.handshake.capture.switchmap.DirInfoAdapter

class DirChooserFragment : StyledDialogFragment() {

    private var recyclerView: RecyclerView? = null

    private var sourcePageId: Int? = null
    private var curDirIndex: Int? = null
    private var dirInfoList: ArrayList<DirInfo>? = null

    companion object {
        fun newInstance(sourcePageId: Int, curDirIndex: Int, dirInfoList: ArrayList<DirInfo>): DirChooserFragment {
            val dirChooserFragment = DirChooserFragment()
            val arg = Bundle()
            dirChooserFragment.putStyleAndWidth(arg, 0, 1f)
            arg.putInt("source_page_id", sourcePageId)
            arg.putInt("cur_dir_index", curDirIndex)
            // The list travels as a Gson JSON string, so the reading side rebuilds it as new
            // DirInfo objects.
            arg.putString("dir_info_list", Gson().toJson(dirInfoList))
            dirChooserFragment.arguments = arg
            return dirChooserFragment
        }
    }

    override fun readArguments(arguments: Bundle?) {
        super.readArguments(arguments)
        val bundle = getArguments() ?: return
        // getInt yields 0 when a key is absent.
        sourcePageId = bundle.getInt("source_page_id")
        curDirIndex = bundle.getInt("cur_dir_index")
        // If parsing fails, the error is only logged and dirInfoList stays null. The adapter then
        // gets no list and no current directory.
        try {
            dirInfoList = Gson().fromJson(
                bundle.getString("dir_info_list"),
                DirInfoListToken().type)
        } catch (e: Exception) {
            DebugLog.debug("DirChooserFragment", e.message)
        }
    }

    override fun onDestroyHook() {
        super.onDestroyHook()
        // Only dirInfoList is emptied here; the adapter holds its own copy made by toMutableList.
        dirInfoList?.clear()
        dirInfoList = null
        curDirIndex = null
    }

    override fun getLayoutId(): Int = R.layout.dialog_dir_chooser

    override fun clearViews() {
        super.clearViews()
        recyclerView = null
    }

    override fun onStart() {
        super.onStart()
        val window = dialog?.window
        if (window != null) {
            val attributes = window.attributes
            // Half the screen height, e.g. 2400 px gives 1200.
            attributes.height = (DisplayUtils.getScreenHeight() * 0.5).toInt()
            window.attributes = attributes
            window.setDimAmount(0.4f)
            window.setGravity(Gravity.BOTTOM)
            window.setWindowAnimations(R.style.dialog_anim_in_from_bottom)
        }
    }

    override fun onCreateContent(savedInstanceState: Bundle?) {
        recyclerView = findViewById(R.id.recycler_view) as RecyclerView?
        recyclerView?.apply {
            // getOrNull returns null for an index outside the list, e.g. 3 in a three-item list,
            // or -1.
            val curDir = dirInfoList?.getOrNull(curDirIndex ?: 0)
            val modelList = ListModel<DirInfo>()
            modelList.dataList = dirInfoList?.toMutableList()
            adapter = DirInfoAdapter(sourcePageId, curDir, modelList, SA_APP_VIEW_SCREEN_HELPER)
        }
    }

    override fun onContentReady() {
        super.onContentReady()
        // Only events whose pageId equals this dialog's sourcePageId pass. doOnNext stores the
        // selection's position before the adapter refreshes and the dialog closes; that position
        // is -1 when indexOf finds no equal element. Errors go to IgnoreThrowableAction.
        addSubscription(bindUntilDestroy(RxBus.observe(DirSelection::class.java))
            .filter { sourcePageId == it.pageId }
            .doOnNext { curDirIndex = dirInfoList?.indexOf(it.dirInfo) }
            .subscribe({
                (recyclerView?.adapter as? DirInfoAdapter)?.refresh()
                // dismissAllowingStateLoss lets the dismissal go ahead even after the state has
                // been saved.
                dismissAllowingStateLoss()
            }, IgnoreThrowableAction()))
    }
}
