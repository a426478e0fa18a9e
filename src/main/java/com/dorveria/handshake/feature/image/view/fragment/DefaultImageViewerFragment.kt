/*
 * Lists device images by folder inside a parent SelectImageFragment, keeping folder and selection
 * state in a GalleryViewModel obtained from that parent. onReadArguments fetches the ViewModel,
 * starts observing the selected count and, 300 ms later, starts a CursorLoader over MediaStore.
 * ImageScanner turns the finished cursor into a folder map and the adapter is rebuilt. RxBus
 * events whose id matches this fragment's hashId switch folders, start a camera capture or ask the
 * parent to show an image full screen. Adapter refreshes caused by count changes are postponed
 * while the fragment is hidden and replayed in onShow.
 */
package com.dorveria.handshake.feature.image.view.fragment

import android.Manifest
import android.database.Cursor
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore.Images.Media
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.dorveria.handshake.R
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.permission.CameraCapturer
import com.dorveria.handshake.common.permission.PermissionRequester
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.view.fragment.FDFragment
import com.dorveria.handshake.gallery.model.GalleryViewModel
import com.dorveria.handshake.gallery.model.ImageScanner
import com.dorveria.handshake.gallery.request.DirSelection
import com.dorveria.handshake.gallery.request.EventFilterValue
import com.dorveria.handshake.capture.switchmap.LocalImageAdapter
import com.dorveria.handshake.capture.switchmap.SelectImageAdapter
import com.dorveria.handshake.dialog.DirChooserFragment
import com.dorveria.handshake.net.model.HttpErrorToastHandler
import com.dorveria.handshake.audio.file.StoragePaths
import java.util.concurrent.TimeUnit
import rx.Observable
import rx.functions.Action1
import rx.functions.Func1

class DefaultImageViewerFragment : FDFragment(), androidx.loader.app.LoaderManager.LoaderCallbacks<Cursor> {


    //viewModel
    private var viewModel: GalleryViewModel? = null

    // views
    private var rootLayout: ConstraintLayout? = null
    private var recyclerView: RecyclerView? = null
    private var titleView4: TextView? = null
    private var countView: TextView? = null
    private var adapter: SelectImageAdapter? = null

    /**
     * Counts the count changes that arrived while hidden; only whether it is above zero matters,
     * and onShow resets it.
     */
    private var pendingUpdates = 0

    /**
     * The count label is updated at once even while hidden; only the adapter refresh is deferred.
     */
    private val countObserver = object : Observer<Int> {
        override fun onChanged(value: Int?) {
            if (isHidden) {
                pendingUpdates++
            } else {
                adapter?.notifyDataSetChanged()
            }
            updateCountText()
        }
    }

    /**
     * One listener serves all three views, dispatched by view id: the root scrolls the list to the
     * top, the count button hands off to the parent and the title opens the folder chooser.
     */
    private val gkOnclickListener = object : GKOnClickListener() {
        override fun onViewClicked(viewId: Int, v: View?) {
            when (viewId) {
                R.id.root_layout-> {
                    recyclerView?.scrollToPosition(0)
                }
                R.id.bt_ok-> {
                    setupBackButton()
                }
                R.id.title_view4 -> {
                    openPreview()
                }
            }
        }
    }

    /**
     * Builds a fresh path in the public Pictures directory with a random id and a jpg extension;
     * CameraCapturer receives it as the photo's target.
     */
    private fun setupCloseButton(): String? {
        return StoragePaths.getPublicPath(android.os.Environment.DIRECTORY_PICTURES, null, StoragePaths.randomId(), "jpg")
    }

    /**
     * Nothing happens unless the parent fragment is a SelectImageFragment.
     */
    private fun setupBackButton() {
        val parentFragment = parentFragment
        (parentFragment as? SelectImageFragment)?.setupCloseButton()
    }

    private fun openPreview() {
        val currentDirInfo = viewModel?.getCurrentDirInfo() ?: return
        val dirInfoList = viewModel?.getDirInfoList()
        if (dirInfoList != null) {
            // indexOf gives -1 when the current folder is not in the list. DirSelection events are
            // accepted in onInitSubscriptions only when their pageId equals this hashId.
            val position = dirInfoList.indexOf(currentDirInfo)
            DirChooserFragment.newInstance(hashId, position, dirInfoList)
                    .show()
        }
    }

    // Start the image cursor loader after a short delay
    private fun initLoaderDelayed() {
        // The loader starts on a 300 ms timer. initLoader with the fixed id 112233 reuses an
        // existing loader with that id instead of creating a second one.
        addSubscription(bindToLifecycle<Long>(Observable.timer(300, TimeUnit.MILLISECONDS))
                .subscribe(object : Action1<Long> {
                    override fun call(tick: Long) {
                        androidx.loader.app.LoaderManager.getInstance(this@DefaultImageViewerFragment).initLoader(112233, null,
                                this@DefaultImageViewerFragment)
                    }
                }, IgnoreThrowableAction()))
    }

    //拍照选中
    private fun requestCameraPhoto() {
        val cameraPermissions: Array<String> = arrayOf(Manifest.permission.CAMERA)
        // Asks for the camera permission first. A grant leads to a capture into a new Pictures
        // path with null URIs dropped, and a refusal becomes an error carrying a message for
        // HttpErrorToastHandler.
        addSubscription(bindToLifecycle<Uri>(PermissionRequester.requestPermissions(activity, *cameraPermissions)
                .flatMap(object : Func1<Boolean, Observable<Uri>> {
                    override fun call(granted: Boolean): Observable<Uri> {
                        return if (granted) {
                            CameraCapturer.capturePhoto(activity, setupCloseButton())
                                    .filter(Func1<Uri, Boolean> { uri -> uri != null })
                        } else {
                            Observable.error<Uri>(Exception("授权失败，请到设置页面打开相机权限"))
                        }
                    }
                })
                .doOnNext(Action1<Uri> { imageUri -> scanFile(imageUri!!) }))
                .subscribe(object : Action1<Uri> {
                    override fun call(uri: Uri?) {
                        // Position 1 is announced as inserted only when the current folder was
                        // empty and the adapter is a LocalImageAdapter.
                        if (viewModel?.isCurrentDirEmpty() == true) {
                            (recyclerView?.adapter as? LocalImageAdapter)?.notifyItemInserted(1)
                        }
                    }
                }, HttpErrorToastHandler(this, true)))
    }

    private fun updateTitle() {
        val titleView = titleView4 ?: return
        val dirKey = viewModel?.getCurrentDirKey()
        titleView.setText(dirKey?.name)
    }

    private fun updateCountText() {
        // Returns early with no count view. With no ViewModel or no max the label is emptied;
        // otherwise it shows the selected count against the max.
        val maxSelect = viewModel?.getMaxSelect()
        val textView = countView ?: return
        val text = when (maxSelect) {
            null-> ""
            else-> {
                val selectedCount = viewModel?.getSelectedCount()
                "$selectedCount/$maxSelect)"
            }
        }
        textView.text = text
    }

    override fun onReset() {
        super.onReset()
        val selectedCountLiveData = viewModel?.getSelectedCountLiveData()
        selectedCountLiveData?.removeObserver(countObserver)
    }

    /**
     * Only view references are cleared; adapter keeps its last instance until bindAdapter replaces
     * it.
     */
    override fun clearViews() {
        super.clearViews()
        rootLayout = null
        countView = null
        recyclerView = null
        titleView4 = null
    }

    override fun onInitSubscriptions() {
        super.onInitSubscriptions()
        // Folder choices are applied only when their pageId is non-null and equals this fragment's
        // hashId; a successful selectDir refreshes the title and rebuilds the adapter.
        addSubscription(bindToLifecycle<DirSelection>(RxBus.observe<DirSelection>(DirSelection::class.java))
                .filter(object : Func1<DirSelection, Boolean> {
                    override fun call(dirSelection: DirSelection): Boolean {
                        val hashId = hashId
                        val pageId = dirSelection.pageId
                        return pageId != null && hashId == pageId
                    }
                })
                .subscribe(object : Action1<DirSelection> {
                    override fun call(dirSelection: DirSelection) {
                        val dirInfo = dirSelection.dirInfo ?: return
                        if (viewModel?.selectDir(dirInfo) == true) {
                            updateTitle()
                            bindAdapter()
                        }
                    }
                }, IgnoreThrowableAction()))
        // A matching EventFilterValue starts the camera permission and capture flow.
        addSubscription(bindToLifecycle<EventFilterValue>(RxBus.observe(EventFilterValue::class.java))
                .filter(object : Func1<EventFilterValue, Boolean> {
                    override fun call(value: EventFilterValue): Boolean {
                        return hashId == value.eventFilter
                    }
                })
                .subscribe(object : Action1<EventFilterValue> {
                    override fun call(value: EventFilterValue) {
                        requestCameraPhoto()
                    }
                }, IgnoreThrowableAction()))
        // The first value of the IntPair is matched against hashId and the second is used as the
        // position that the parent shows full screen.
        addSubscription(bindToLifecycle<IntPair>(RxBus.observe(IntPair::class.java)
                .filter(object : Func1<IntPair, Boolean> {
                    override fun call(selectPair: IntPair): Boolean {
                        return selectPair.first == hashId
                    }
                }))
                .subscribe(object : Action1<IntPair> {
                    override fun call(selectPair: IntPair) {
                        notifyParentPosition(selectPair.second)
                    }
                }, IgnoreThrowableAction()))
    }

    /**
     * Replays the adapter refreshes skipped while hidden with a single notifyDataSetChanged.
     */
    override fun onShow() {
        super.onShow()
        if (pendingUpdates > 0) {
            pendingUpdates =0
            adapter?.notifyDataSetChanged()
        }
    }

    private fun notifyParentPosition(position: Int) {
        (parentFragment as? SelectImageFragment)?.showFullscreenImage(position)
    }

    override fun onInitViews(savedInstanceState: Bundle?) {
        super.onInitViews(savedInstanceState)
        rootLayout = findView(R.id.root_layout)
        rootLayout?.setOnClickListener(gkOnclickListener)
        recyclerView = findView(R.id.recycler_view)
        titleView4 = findView(R.id.title_view4)
        titleView4?.setOnClickListener(gkOnclickListener)
        // The bt_ok view is both the count label and the button that hands off to the parent.
        countView = findView(R.id.bt_ok)
        countView?.setOnClickListener(gkOnclickListener)
        updateCountText()
    }

    override fun onReadArguments(bundle: Bundle?) {
        super.onReadArguments(bundle)
        // Scoped to the parent fragment, so fragments under the same parent share one
        // GalleryViewModel; with no parent it stays null and every ViewModel call here does
        // nothing.
        viewModel = parentFragment?.let {
            return@let ViewModelProvider(it).get(GalleryViewModel::class.java)
        }

        viewModel?.getSelectedCountLiveData()?.observe(this, countObserver)

        initLoaderDelayed()
    }

    private fun scanFile(uri: Uri) {
        MediaScannerConnection.scanFile(context, arrayOf(uri.getPath()), null, null)
    }

    companion object {
        fun newInstance(): DefaultImageViewerFragment {
            return DefaultImageViewerFragment()
        }
    }

    override fun onCreateLoader(id: Int, args: Bundle?): androidx.loader.content.Loader<Cursor> {
        val uri = Media.EXTERNAL_CONTENT_URI
        val projection = arrayOf(Media.DATA)
        // Three placeholders joined with OR, filled below with the JPEG, PNG and GIF MIME types;
        // only the DATA path column is read, newest first by DATE_ADDED.
        val IMG_TYPE_SELECTION = "mime_type =? or\n                mime_type =? or\n                mime_type =?\n            "
        val selectionArgs = arrayOf("image/jpeg","image/png","image/gif")
        return androidx.loader.content.CursorLoader(context!!, uri, projection, IMG_TYPE_SELECTION, selectionArgs, Media.DATE_ADDED + " DESC")
    }

    override fun onLoadFinished(loader: androidx.loader.content.Loader<Cursor>, data: Cursor?) {
        // A null cursor stores a null map instead of scanning.
        viewModel?.setDirMap(if (data != null) {
            ImageScanner.scan(data)
        } else {
            null
        })
        updateTitle()
        bindAdapter()
    }

    override fun onLoaderReset(loader: androidx.loader.content.Loader<Cursor>) {
        // The ViewModel's data is cleared and an adapter built on the emptied model replaces the
        // old one.
        viewModel?.clear()
        bindAdapter()

    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_default_image_viewer
    }

    /**
     * Builds a new SelectImageAdapter from hashId and the ViewModel each time instead of notifying
     * the old one, and returns without change if there is no ViewModel.
     */
    private fun bindAdapter() {
        val vModel = viewModel ?: return
        adapter = SelectImageAdapter(hashId, vModel)
        recyclerView?.adapter = adapter
    }
}
