/*
 * Shows one image of the pager with zoom and saves it to the public Pictures folder on request.
 * The ImageUrlInfo arrives serialized in the arguments. onInitViews loads its display URL into a
 * SketchImageView and, for a selected image only, lets a long press open an action sheet. The
 * sheet's choice comes back as an ItemTitleEvent on RxBus, filtered by hashId. "下载图片" either
 * copies a local file or downloads the URL, then hands the result to the media scanner, whose
 * callback shows the outcome on the main thread. Block display on the zoomer is paused whenever
 * the page is not both resumed and visible.
 */
package com.dorveria.handshake.feature.image.view.fragment

import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.view.View
import com.dorveria.handshake.R
import com.dorveria.handshake.common.json.ContextHolder
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction
import com.dorveria.handshake.common.model.action.SafeAction
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.text.Toaster
import com.dorveria.handshake.common.view.fragment.FDFragment
import com.dorveria.handshake.feature.image.view.customview.ImageLoadingProgressView
import com.dorveria.handshake.feature.maskedball.model.event.ItemTitleEvent
import com.dorveria.handshake.gallery.model.ImageUrlInfo
import com.dorveria.handshake.filetype.FileTypes
import com.dorveria.handshake.feature.image.view.dialogfragment.ImageBottomMenuDialogFragment as ImageActionSheet
import com.dorveria.handshake.file.FileDownloadHelper
import com.dorveria.handshake.audio.file.FileUtils
import com.dorveria.handshake.audio.file.StoragePaths
import com.dorveria.handshake.net.model.HttpErrorToastHandler
import me.panpf.sketch.SketchImageView
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1
import java.io.File

/**
 * 查看图片内部Fragment
 */
class ImageViewerInnerFragment : FDFragment() {

    private var imageView: SketchImageView? = null
    private var progressView: ImageLoadingProgressView? = null
    private var imageUrlModel: ImageUrlInfo? = null
    // 正在保存状态, 防重用
    private var isSaving = false

    /**
     * 读取启动参数
     */
    override fun onReadArguments(args: Bundle?) {
        super.onReadArguments(args)
        arguments?.let {
            imageUrlModel = (it.getSerializable("image_url_model") as? ImageUrlInfo)
        }
    }

    /**
     * 初始化视图
     */
    override fun onInitViews(inState: Bundle?) {
        super.onInitViews(inState)
        progressView = findView(R.id.progress_view_image_viewer_inner) as ImageLoadingProgressView?
        imageView = findView(R.id.iv_main_image_viewer_inner) as SketchImageView?
        imageView?.let {
            // Only a model whose selected flag is true gets the long-press menu; a null model
            // counts as not selected.
            if (imageUrlModel?.selected == true) {
                it.setOnLongClickListener(object : View.OnLongClickListener {

                    override fun onLongClick(view: View): Boolean {
                        // hashId lets onInitSubscriptions accept only ItemTitleEvents whose pageId
                        // equals this fragment's hashId.
                        ImageActionSheet.newInstance(hashId, SA_APP_VIEW_SCREEN_HELPER).show()
                        // Returning true consumes the press, so the tap listener set in
                        // setupImageView does not also fire.
                        return true
                    }
                })
            }
            setupImageView(it)
            loadImage(it, imageUrlModel?.urlForDisplay)
        }
    }

    /**
     * 清空视图
     */
    override fun clearViews() {
        super.clearViews()
        imageView = null
        progressView = null
    }

    /**
     * 初始化事件订阅
     */
    override fun onInitSubscriptions() {
        super.onInitSubscriptions()
        /*
         * 处理下载图片事件
         */
        addSubscription(bindUntilDestroy(
                RxBus.observe(ItemTitleEvent::class.java))
                .filter { hashId == it.pageId }
                .subscribe(object : SafeAction<ItemTitleEvent>() {
                    override fun handle(event: ItemTitleEvent) {
                        handleDownloadEvent(event)
                    }
                }, IgnoreThrowableAction()))
    }

    /**
     * 当前fragment可视状态改变的时候回调
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)

        // Before resume the hint is only stored; onResume applies it once the fragment resumes.
        if (isResumed) {
            setZoomScrollEnabled(isVisibleToUser)
        }
    }

    override fun onPause() {
        super.onPause()
        // A hidden page is already paused, so only the visible one needs pausing here.
        if (userVisibleHint) setZoomScrollEnabled(false)
    }

    override fun onResume() {
        super.onResume()
        if (userVisibleHint) {
            setZoomScrollEnabled(true)
        }
    }

    private fun isVisibleToUser(): Boolean {
        return isResumed && userVisibleHint
    }

    private fun startSave(urlForDisplay: String, path: String) {
        showShortToast("正在保存")

        // The toast shows on every request; a second request made while a save is running stops
        // here without starting another download.
        if (isSaving) return
        isSaving = true
        saveImage(urlForDisplay, path)
    }

    private fun saveImage(urlForDisplay: String, path: String) {
        FileDownloadHelper
                .downloadAndRename(urlForDisplay, path)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnTerminate { isSaving = false }
                .subscribe(Action1 {
                    // A null file from the download counts as failure; otherwise the file is
                    // registered with the media scanner, which shows the final toast.
                    if (it != null) {
                        scanFileFrom(it.absolutePath)
                    } else {
                        showShortToast("保存失败")
                    }
                }, HttpErrorToastHandler(activity, true, true))
    }

    /**
     * 设置关于缩放的图片手势操作
     */
    private fun setZoomScrollEnabled(enabled: Boolean) {
        imageView?.let {
            // Block display exists only with zoom on; it is paused while the page is not shown and
            // resumed when it is.
            if (it.isZoomEnabled()) {
                it.zoomer?.getBlockDisplayer()?.setPause(!enabled)
            }
        }
    }

    private fun handleDownloadEvent(itemTitleEvent: ItemTitleEvent) {
        when (itemTitleEvent.itemTitle) {
            "下载图片" -> {
                val imageUrl = imageUrlModel?.let {
                    // The url field is preferred, and urlForDisplay is the fallback.
                    it.url ?: it.urlForDisplay
                }
                val path = pictureDirectory()
                if (!imageUrl.isNullOrEmpty()) {
                    // An existing file at that string means the image is already local and is
                    // copied; anything else is treated as a URL and downloaded.
                    if (File(imageUrl).exists()) {
                        saveCachedImage(imageUrl, path)
                    } else {
                        startSave(imageUrl, path)
                    }
                }
            }
        }
    }

    /**
     * Each call passes a new StoragePaths.randomId(), and the result is the target path for the
     * copy or the download.
     */
    private fun pictureDirectory() = StoragePaths
            .getPublicPath(Environment.DIRECTORY_PICTURES,
                    null, StoragePaths.randomId(), null)

    private fun saveCachedImage(urlForDisplay: String, path: String) {
        val filePath = FileUtils.copyFile(urlForDisplay, path)
        // FileTypes.appendExtension adjusts the copied path before it goes to the scanner; a null
        // or empty path there yields the failure toast.
        scanFileFrom(FileTypes.appendExtension(filePath))
    }

    private fun loadImage(imageView: SketchImageView, urlForDisplay: String?) {
        // Null or empty URLs leave the view empty; the tag records which URL the view shows.
        if (urlForDisplay.isNullOrEmpty()) return
        imageView.tag = urlForDisplay
        imageView.displayImage(urlForDisplay)
    }

    private fun setupImageView(imageView: SketchImageView) {
        imageView.setZoomEnabled(true)
        imageView.zoomer?.let {
            it.setReadMode(true)
            // The initial pause follows isVisibleToUser, so a page created off screen starts
            // paused until setZoomScrollEnabled(true).
            it.getBlockDisplayer().setPause(!isVisibleToUser())
        }
        val options = imageView.options
        options.setDecodeGifImage(true)
        options.setDisplayer(me.panpf.sketch.display.FadeInImageDisplayer())

        imageView.setOnClickListener {
            // A single tap closes the viewer.
            goBack()
        }
        // progressView receives both display and download progress callbacks to show the loading
        // state.
        imageView.setDisplayListener(progressView)
        imageView.setDownloadProgressListener(progressView)
    }

    private fun scanFileFrom(path: String?) {
        val context = ContextHolder.applicationContext
        // Without an application context nothing is scanned and no toast is shown.
        context?.let {
            if (path.isNullOrEmpty()) {
                Toaster.showShort("保存失败")
                return
            }

            // The scanner reports through ScanCompletedListener, which turns the result into the
            // success or failure toast.
            MediaScannerConnection.scanFile(context, arrayOf(path), null, ScanCompletedListener)
        }
    }

    override fun getLayoutId() = R.layout.daily_fragment_image_viewer_inner

    companion object {

        fun newInstance(imageUrlModel: ImageUrlInfo) = ImageViewerInnerFragment().apply {
            arguments = Bundle().apply {
                putSerializable("image_url_model", imageUrlModel)
            }
        }
    }

    /**
     * A single stateless listener is shared by all scans, so it holds no reference to the
     * fragment.
     */
    private object ScanCompletedListener : MediaScannerConnection.OnScanCompletedListener {

        override fun onScanCompleted(path: String?, uri: Uri?) {
            // The scanner may call back on another thread, so the toast is posted to the main
            // looper; a null Uri means the scan failed.
            val mainHandler = Handler(Looper.getMainLooper())
            mainHandler.post(ScanResultRunnable(uri))
        }

        private class ScanResultRunnable(private val result: Uri?) : Runnable {

            override fun run() {
                val toast = if (result != null) "保存成功" else "保存失败"
                Toaster.showShort(toast)
            }
        }
    }
}
