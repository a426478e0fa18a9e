/*
 * Opens a pager of images whose list travels in the arguments as Gson JSON under
 * "image_url_model_list", with the start page under "image_index". onReadArguments decodes the
 * list. onInitViews lets the base class find the pager, then installs an ImagePagerAdapter and
 * moves to the stored page. onSaveState writes the current page back into the same arguments, so a
 * rebuilt view reopens on it.
 */
package com.dorveria.handshake.feature.image.view.fragment

import android.os.Bundle
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.dorveria.handshake.common.DebugLog
import com.dorveria.handshake.gallery.model.ImageUrlInfo
import com.dorveria.handshake.capture.switchmap.ImagePagerAdapter

/**
 * 查看图片
 */
class ImageViewerFragment : BaseImageViewerFragment() {

    private var imageUrlModels: ArrayList<ImageUrlInfo>? = null

    /**
     * 读取启动参数
     */
    override fun onReadArguments(args: Bundle?) {
        super.onReadArguments(args)
        arguments?.let {

            // Malformed JSON is logged and leaves the list null; with a null list no adapter is
            // set.
            imageUrlModels = try {

                Gson().fromJson<ArrayList<ImageUrlInfo>>(it.getString("image_url_model_list"),
                        object : TypeToken<ArrayList<ImageUrlInfo>>() {}.type)

            } catch (e: Exception) {
                DebugLog.debug("ImageViewerFragment", e.message)
                null
            }
        }
    }

    /**
     * 初始化视图
     */
    override fun onInitViews(inState: Bundle?) {
        super.onInitViews(inState)
        setupAdapter()
    }

    /**
     * 保存状态
     */
    override fun onSaveState(outState: Bundle?) {
        super.onSaveState(outState)
        arguments?.let {
            // Writing to arguments rather than outState keeps the page where setupAdapter reads
            // it.
            it.putInt("image_index", currentPage())
        }
    }

    /**
     * 设置 viewPager 的适配器与当前页
     */
    private fun setupAdapter() {

        getViewPager()?.let { pager ->
            imageUrlModels?.let {
                pager.adapter = ImagePagerAdapter(it, childFragmentManager)
            }
            arguments?.let {
                val currentPage = it.getInt("image_index")
                // The stored index is capped at pageCount() before it is applied, and the pager is
                // moved only when the value differs from its current item.
                val pageIndex = Math.min(pageCount(), currentPage)
                if (pageIndex != pager.currentItem) {
                    pager.currentItem = pageIndex
                }
            }
        }
    }

    companion object {

        /**
         * 默认参数
         * @param imageUrlList 图片集合 传入单张 或 多张 图片
         * @param index 当前第几张 从 0 开始
         * @param isSelected 选中 | 未选
         */
        fun newInstance(imageUrlList: ArrayList<String>, index: Int = 0,
                        isSelected: Boolean = false) =
                newInstanceFromModels(index,
                        imageUrlList.map {
                            // Each plain URL becomes an ImageUrlInfo with the same selected flag,
                            // and the list is sized to the input up front.
                            ImageUrlInfo(it, selected = isSelected)
                        }
                                .toCollection(ArrayList(imageUrlList.size)))

        fun newInstanceFromModels(index: Int, imageUrlModelList: ArrayList<ImageUrlInfo>) =
                ImageViewerFragment().apply {
                    arguments = Bundle().apply {
                        putInt("image_index", index)
                        putString("image_url_model_list", Gson().toJson(imageUrlModelList))
                    }
                }
    }
}
