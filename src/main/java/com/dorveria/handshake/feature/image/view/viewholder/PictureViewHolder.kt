/*
 * Shows one picture in a selectable grid and turns taps into bus events. bind stores the path,
 * preview index, the full path list, the selected list and the limit, loads the picture and sets
 * the selected look. The shared click listener reads these fields, so taps do nothing useful
 * before bind. A checkbox tap checks the limit and posts PathParams, a remove tap posts
 * EventFilterPath, and any other tap opens ImageViewerFragment over the whole list at the preview
 * index.
 */
package com.dorveria.handshake.feature.image.view.viewholder

import android.view.View
import android.widget.ImageView
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import com.dorveria.handshake.R
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.html.DisplayUtils
import com.dorveria.handshake.common.text.Toaster
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.feature.image.view.fragment.ImageViewerFragment
import com.dorveria.handshake.gallery.request.EventFilterPath
import com.dorveria.handshake.gallery.request.PathParams
import com.dorveria.handshake.analytics.bundle.BitmapUtils
import me.panpf.sketch.SketchImageView
import me.panpf.sketch.request.MaxSize
import me.panpf.sketch.request.DisplayOptions

/**
 * 单张图片视图控制器
 */
class PictureViewHolder(view: View, private val index: Int) : BaseViewHolder(view) {
    /** 图片控件 */
    private val sketchImageView: SketchImageView? = findView(R.id.item_image_display)

    /** 选择框 */
    private val checkBox: ImageView? = findView(R.id.item_image_checkbox)

    /** 选中遮罩层 */
    private val selectOverlay: View? = findView(R.id.select_present_image)

    /** 移除按钮 */
    private val removeButton: ImageView? = findView(R.id.item_image_remove)

    /** 图片路径 */
    var picturePath: String? = null
        /**
         * Written only by bind; a null or empty value makes every tap a no-op.
         */
        private set

    /** 预览用的列表索引 */
    private var previewIndex: Int = 0

    /** 所有图片路径列表 */
    private var allPaths: List<String>? = null

    /** 已选中的路径 */
    private var selectedPaths: List<String>? = null

    /** 最大选择数 */
    private var maxSelectCount: Int = 0

    /** 点击事件监听器 */
    private val clickListener = object : View.OnClickListener {
        @SensorsDataInstrumented
        override fun onClick(v: View?) {
            val path = picturePath
            // The early return still reports the click to SensorsDataAutoTrackHelper, matching the
            // normal path at the end of the method.
            if (path == null || path.isEmpty()) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v)
                return
            }
            when (v?.id) {
                R.id.item_image_checkbox -> updateSelection()
                // The event carries the constructor index rather than previewIndex; the guard
                // above ensures the path is non-null.
                R.id.item_image_remove -> RxBus.post(EventFilterPath(index, picturePath!!))
                else -> {
                    // No viewer opens when allPaths is null. ArrayList(paths) copies the list, so
                    // later changes to allPaths do not reach the viewer.
                    allPaths?.let { paths ->
                        val pathList = ArrayList(paths)
                        ImageViewerFragment.newInstance(pathList, previewIndex)
                            .postShowEvent()
                    }
                }
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v)
        }
    }


    /** 图片显示选项 */
    private val displayOptions = DisplayOptions().apply {
        setDecodeGifImage(true)
        // Both sides are limited to a third of screen width; a 1440 px wide screen gives 480 x
        // 480.
        setMaxSize(MaxSize(DisplayUtils.getScreenWidth() / 3, DisplayUtils.getScreenWidth() / 3))
        setLowQualityImage(true)
        setDisplayer(me.panpf.sketch.display.FadeInImageDisplayer())
    }

    /**
     * One listener serves checkbox, remove button and root view; any id other than the first two,
     * including the root, opens the viewer.
     */
    init {
        checkBox?.setOnClickListener(clickListener)
        removeButton?.setOnClickListener(clickListener)
        itemView.setOnClickListener(clickListener)
    }

    fun bind(picturePath: String, previewIndex: Int, allPaths: List<String>?, selectedPaths: List<String>?, maxSelectCount: Int) {
        this.picturePath = picturePath
        this.previewIndex = previewIndex
        this.allPaths = allPaths
        this.selectedPaths = selectedPaths
        this.maxSelectCount = maxSelectCount

        // 加载图片
        val loadPath = if (picturePath.contains("file://")) {
            picturePath
        } else {
            BitmapUtils.appendWidthParam(picturePath, 200)
        }

        // If loadPath is empty, no load starts and the view keeps its previous picture.
        if (!loadPath.isNullOrEmpty()) {
            sketchImageView?.let {
                it.setOptions(displayOptions)
                it.displayImage(loadPath)
            }
        }

        // 更新选中状态
        updateSelectedState(picturePath, selectedPaths)
    }

    /**
     * The overlay and checkbox get the same flag, true only when the list is non-null and contains
     * the exact path. It can be called on its own to refresh selection without reloading.
     */
    fun updateSelectedState(picturePath: String, selectedPaths: List<String>?) {
        val isSelected = selectedPaths?.contains(picturePath) == true
        selectOverlay?.isSelected = isSelected
        checkBox?.isSelected = isSelected
    }

    private fun updateSelection() {
        val isSelected = selectedPaths?.contains(picturePath) == true
        // A null selected list counts as 0. With limit 3 and 3 selected, an unselected picture
        // gets the toast, while a selected one goes on to post. A limit of 0 blocks every new
        // selection.
        if (!isSelected && (selectedPaths?.size ?: 0) >= maxSelectCount) {
            Toaster.showShort("最多选${maxSelectCount}张")
        } else {
            // The posted flag is the state before the tap, so listeners see the current state
            // rather than the target.
            RxBus.post(PathParams(index, isSelected, picturePath!!))
        }
    }
}
