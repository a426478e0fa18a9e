/*
 * Shows the device's images in a pager, either all of them or only those directly inside one
 * directory. onReadArguments gets the LoaderManager and starts a 300 ms timer; when it fires, the
 * loader starts. onCreateLoader queries MediaStore by MIME type and, if a directory was given, by
 * a path prefix. onLoadFinished drops files in subfolders, turns each path into a file URI,
 * installs the adapter and moves to the saved page. onSaveState writes the current page back into
 * the arguments, which is where onLoadFinished reads it.
 */
package com.dorveria.handshake.feature.image.view.fragment

import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import androidx.loader.app.LoaderManager
import androidx.loader.content.CursorLoader
import androidx.loader.content.Loader
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction
import com.dorveria.handshake.gallery.model.ImageUrlInfo
import com.dorveria.handshake.capture.switchmap.ImagePagerAdapter
import rx.Observable
import java.io.File
import java.util.concurrent.TimeUnit

/** 目录下的图片浏览列表 */
class ImageBucketFragment : BaseImageViewerFragment(), LoaderManager.LoaderCallbacks<Cursor> {

  companion object {

    /**
     * A null bucket path leaves "bucket_key" out of the arguments, and the loader then treats it
     * like an empty key, so no directory filter is applied.
     */
    fun newInstance(
        imagePosition: Int,
        imageBucketPath: String?
    ): ImageBucketFragment {
      val imageBucketFragment = ImageBucketFragment()
      Bundle()
          .apply {
            putInt("image_index", imagePosition)
            imageBucketPath?.let { putString("bucket_key", it) }
          }
          .let { imageBucketFragment.arguments = it }
      return imageBucketFragment
    }
  }

  private lateinit var mLoaderManager: LoaderManager

  /**
   * Supplies one value for each of the three placeholders in selectionClause, so the two must keep
   * the same count.
   */
  private fun setupPageListener() = arrayOf("image/jpeg", "image/png", "image/gif")

  private fun loadImages() {
    // The loader starts only after a 300 ms timer, and errors from the timer go to
    // IgnoreThrowableAction.
    addSubscription(bindToLifecycle(Observable
        .timer(300, TimeUnit.MILLISECONDS))
        .subscribe({
          mLoaderManager.initLoader(112200, null, this)
        }, IgnoreThrowableAction()))
  }

  override fun onSaveState(savedState: Bundle?) {
    super.onSaveState(savedState)
    // The page is written into the arguments because onLoadFinished reads its starting page from
    // there.
    arguments?.putInt("image_index", currentPage())
  }

  override fun onDestroy() {
    super.onDestroy()
    // Uses the same id that initLoader uses in loadImages.
    mLoaderManager.destroyLoader(112200)
  }

  override fun onReadArguments(bundle: Bundle?) {
    super.onReadArguments(bundle)
    // This must run before loadImages and onDestroy, because both use the lateinit field.
    mLoaderManager = LoaderManager.getInstance(this)
    loadImages()
  }

  override fun onCreateLoader(
      id: Int,
      args: Bundle?): Loader<Cursor> {
    val uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI

    val projection = arrayOf(MediaStore.Images.Media.DATA)
    val bucketKey = arguments?.getString("bucket_key")
    val selection: String
    val selectionArgs: Array<String>
    // A null or empty key queries every image. Otherwise a LIKE prefix comes first, matching the
    // argument order. For "/sdcard/DCIM" the args are "/sdcard/DCIM/%", "image/jpeg", "image/png",
    // "image/gif".
    when (bucketKey) {
      null -> {
        selection = selectionClause
        selectionArgs = setupPageListener()
      }
      "" -> {
        selection = selectionClause
        selectionArgs = setupPageListener()
      }
      else -> {
        selection = "${MediaStore.Images.Media.DATA} like ? and $selectionClause"
        selectionArgs = arrayOf(bucketKey + File.separator + "%") + setupPageListener()
      }
    }
    // Results come newest first by date_added.
    return CursorLoader(
        requireContext(),
        uri,
        projection,
        selection,
        selectionArgs,
        "date_added DESC"
    )
  }

  override fun onLoadFinished(
      loader: Loader<Cursor>,
      data: Cursor?) {
    // A null cursor leaves the pager unchanged.
    data ?: return
    //父目录路径长度，用于过滤子目录中的图片
    val filterDir = arguments?.getString("bucket_key")?.length ?: 0
    val images = mutableListOf<ImageUrlInfo>()
    if (data.moveToFirst()) {
      val columnIndex = data.getColumnIndex(MediaStore.Images.Media.DATA)
      do {
        // Rows with a null path are skipped; continue jumps to the moveToNext check.
        val imagePath = data.getString(columnIndex) ?: continue
        filterNestedPath(filterDir, imagePath)?.let {
          val imageUrl = Uri.Builder().apply {
            scheme("file")
            encodedAuthority("")
            encodedPath(it)
          }.build().toString()
          images.add(ImageUrlInfo(imageUrl))
        }
      } while (data.moveToNext())
    }
    getViewPager()?.let {
      it.adapter = ImagePagerAdapter(images, childFragmentManager)
      // The pager moves to the saved page only when that page differs from the current item. If
      // there are no arguments, the pager is left where it is.
      arguments?.getInt("image_index").let { index ->
        index.takeIf { i -> i != it.currentItem }?.let { i -> it.currentItem = i }
      }
    }
    updateVisibility()
    updateIndicator()
  }

  /**
   * Keeps only files directly in the directory. filterDir is the directory's length, and +1 skips
   * the separator. For "/a/b" (4), "/a/b/x.jpg" gives "x.jpg" and is kept, while "/a/b/c/x.jpg"
   * gives "c/x.jpg" and returns null. A value of 0 keeps every path.
   */
  private fun filterNestedPath(
      filterDir: Int,
      path: String): String? {
    if (filterDir > 0) {
      val subPath = path.substring(filterDir + 1, path.length)
      if (subPath.contains(File.separator)) {
        return null
      }
    }
    return path
  }

  /**
   * Removes the adapter and refreshes visibility for the now-empty pager.
   */
  override fun onLoaderReset(loader: Loader<Cursor>) {
    val imagePager = getViewPager()
    imagePager?.adapter = null
    updateVisibility()
  }

  /**
   * The three placeholders are filled by setupPageListener.
   */
  private val selectionClause
    get() = "${MediaStore.Images.Media.MIME_TYPE} in ( ?, ?, ? )"

}
