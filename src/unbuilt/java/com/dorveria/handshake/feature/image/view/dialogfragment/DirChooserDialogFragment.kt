/*
 * Shows a bottom sheet listing image directories and closes it once one is picked. newInstance
 * serializes the directory list to JSON in the arguments, readArguments restores it with the
 * current index, and onViewReady builds the adapter around that data. Selections arrive through
 * the event bus rather than a direct callback: onInitialize keeps only events from the same source
 * page, updates curDirIndex, refreshes the adapter and dismisses. onStart sizes the window to half
 * the screen, and onRelease and clearRootView drop the held list and view.
 */
package com.dorveria.handshake.feature.image.view.dialogfragment

import android.os.Bundle
import android.view.Gravity
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.dorveria.handshake.R
import com.dorveria.handshake.gallery.model.DirInfo
import com.dorveria.handshake.gallery.request.DirSelection as DirSelectedEvent
import com.dorveria.handshake.capture.switchmap.DirInfoAdapter as DirChooserAdapter
import com.dorveria.handshake.common.Logger
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction as ErrorAction
import com.dorveria.handshake.common.helper.data.DataHelper
import com.dorveria.handshake.common.model.bus.RxBus as EventBus
import com.dorveria.handshake.common.html.DisplayUtils as ScreenUtils
import com.dorveria.handshake.common.view.dialogfragment.ZHBaseDialogFragment
import rx.functions.Action1
import rx.functions.Func1

class DirChooserDialogFragment : ZHBaseDialogFragment() {

    private var sourcePageId: Int? = null
    private var curDirIndex: Int? = null
    private var dirInfoList: ArrayList<DirInfo>? = null
    private var recyclerView: RecyclerView? = null

    override fun onRelease() {
        super.onRelease()
        dirInfoList?.also {
            it.clear()
            dirInfoList = null
        }
        curDirIndex = null
    }

    override fun clearRootView() {
        super.clearRootView()
        recyclerView = null
    }

    override fun onInitialize() {
        super.onInitialize()
        bindSubscription(
            bindLifecycle(EventBus.observe(DirSelectedEvent::class.java))
                .filter(object : Func1<DirSelectedEvent, Boolean> {
                    // Only handle selections made from the same source page
                    override fun call(event: DirSelectedEvent): Boolean {
                        return sourcePageId == event.pageId
                    }
                })
                .doOnNext(object : Action1<DirSelectedEvent> {
                    override fun call(t: DirSelectedEvent) {
                        // indexOf relies on DirInfo equality and yields -1 when the chosen
                        // directory is absent, or null when the list never loaded. It runs in
                        // doOnNext so the index is updated before the subscriber refreshes the
                        // adapter.
                        curDirIndex = dirInfoList?.indexOf(t.dirInfo)
                    }
                })
                .subscribe(object : Action1<DirSelectedEvent> {
                    override fun call(t: DirSelectedEvent) {
                        // recyclerView is null after clearRootView, so an event arriving once the
                        // view is gone skips the refresh but still dismisses the dialog.
                        recyclerView?.adapter?.also {
                            (it as? DirChooserAdapter)?.refresh()
                        }
                        this@DirChooserDialogFragment.dismissDialog()
                    }
                }, ErrorAction())
        )
    }

    override fun onStart() {
        super.onStart()
        getDialogOrNull()?.also {
            it.window?.also {
                it.attributes = it.attributes.also {
                    // Half the current screen height, truncated to an int: a 1920-pixel screen
                    // gives a 960-pixel dialog.
                    it.height = (ScreenUtils.getScreenHeight() * 0.5).toInt()
                }
                it.setDimAmount(0.4f)
                it.setGravity(Gravity.BOTTOM)
                it.setWindowAnimations(R.style.DialogAnimation)
            }
        }
    }

    override fun readArguments(args: Bundle?) {
        super.readArguments(args)
        arguments?.also {
            // Bundle.getInt returns 0 when a key is missing, so an absent page id or index becomes
            // 0 rather than null.
            sourcePageId = it.getInt("source_page_id")
            curDirIndex = it.getInt("cur_dir_index")
            // A parse failure is only logged; dirInfoList then keeps its previous value, which is
            // null on a fresh fragment.
            try {
                dirInfoList = Gson().fromJson(it.getString("dir_info_list"),
                        object : TypeToken<ArrayList<DirInfo>>() {}.type) as ArrayList<DirInfo>?
            } catch (e: Exception) {
                Logger.log("DirChooserFragment", e.message)
            }
        }
    }

    override fun onViewReady(args: Bundle?) {
        recyclerView = findViewById(R.id.recycler_view)
        recyclerView?.also {
            it.adapter = DirChooserAdapter(
                    sourcePageId,
                    dirInfoList?.getOrNull(curDirIndex ?: 0),
                    DataHelper<DirInfo>().also { dataHelper ->
                        dataHelper.dataList = dirInfoList?.toMutableList()
                    },
                    SA_APP_VIEW_SCREEN_HELPER)
        }
    }

    override fun getLayoutResId(): Int = R.layout.dialog_dir_chooser

    companion object {

        fun newInstance(sourcePageId: Int, curDirIndex: Int, dirInfoList: ArrayList<DirInfo>):
                DirChooserDialogFragment {
            return DirChooserDialogFragment().also { fragment ->
                fragment.arguments = Bundle().also { args ->
                    fragment.putDialogParams(args, 0, 1.0f)
                    args.putInt("source_page_id", sourcePageId)
                    args.putInt("cur_dir_index", curDirIndex)
                    args.putString("dir_info_list", Gson().toJson(dirInfoList))
                }
            }
        }
    }
}
