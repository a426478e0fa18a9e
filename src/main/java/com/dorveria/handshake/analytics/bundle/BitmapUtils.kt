/*
 * Builds Universal Image Loader display options and prepares bitmaps for them. buildOptions sets
 * caching, placeholders, EXIF handling, RGB_565 decoding and corner rounding, and the remaining
 * option factories forward to it or to defaultOptions with fixed arguments. buildRoundedOptions
 * adds SquareCropProcessor, which sends each loaded bitmap through cropToSquare and its two crop
 * helpers. toJpegBytes encodes and then recycles a bitmap, and appendWidthParam adds a width query
 * to an image URL.
 */
package com.dorveria.handshake.analytics.bundle

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import com.nostra13.universalimageloader.core.DisplayImageOptions
import java.io.ByteArrayOutputStream

object BitmapUtils {
    /**
     * Returns the input unchanged when it is already square or has a zero dimension. Otherwise a
     * portrait bitmap keeps its top square and a landscape bitmap keeps its horizontal middle.
     */
    private fun cropToSquare(bitmap: Bitmap): Bitmap {
        val width = bitmap.width
        val height = bitmap.height
        if (width > 0 && height > 0) {
            if (height > width) {
                return cropTopLeftSquare(bitmap, width)
            } else if (width > height) {
                return cropCenteredSquare(bitmap, width, height)
            }
        }
        return bitmap
    }

    @JvmStatic
    fun toJpegBytes(targetBitmap: Bitmap): ByteArray {
        // Encodes at JPEG quality 100 and then recycles the source bitmap, so the caller must not
        // draw or reuse it afterwards; use closes the stream even if compress throws.
        ByteArrayOutputStream().use { out ->
            targetBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)
            val bytes = out.toByteArray()
            if (!targetBitmap.isRecycled) {
                targetBitmap.recycle()
            }
            return bytes
        }
    }

    @JvmStatic
    fun defaultOptions(defaultFigure: Drawable? = null): DisplayImageOptions {
        val builder = DisplayImageOptions.Builder()
        builder.cacheInMemory(true)
        builder.cacheOnDisk(true)
        builder.considerExifParams(true)
        builder.showImageOnLoading(defaultFigure)
        builder.bitmapConfig(Bitmap.Config.RGB_565)
        return builder.build()
    }

    /**
     * 拼接裁剪缩略图的参数
     * @param imageUrl the image url
     * @param w the width of thumbnail
     */
    fun appendWidthParam(imageUrl: String?, w: Int): String? {
        var url = imageUrl
        // A "?" anywhere in the string counts as an existing query, so "a.jpg?x=1" with w 200
        // becomes "a.jpg?x=1&imageView2/2/w/200".
        if (!imageUrl.isNullOrEmpty()) {
            // When a query already exists, the parameter is appended after an "&". "a.jpg"
            // with w 200 becomes "a.jpg?imageView2/2/w/200". Null or empty input is returned as
            // is.
            if (imageUrl.contains("?")) {
                url += "&imageView2/2/w/$w"
            } else {
                url += "?imageView2/2/w/$w"
            }
        }
        return url
    }

    /**
     * roundPixels is the corner radius given to RoundedBitmapDisplayer. Disk caching follows
     * isAvatar, which every alias below leaves at true.
     */
    fun buildOptions(
        roundPixels: Int,
        defaultFigure: Drawable? = null,
        notFound: Drawable? = null,
        isAvatar: Boolean = true,
    ): DisplayImageOptions {
        val builder = DisplayImageOptions.Builder()

        builder.cacheInMemory(true)
        builder.cacheOnDisk(isAvatar)
        builder.showImageForEmptyUri(notFound)
        builder.showImageOnLoading(defaultFigure)
        // A null notFound makes failed loads fall back to defaultFigure, while empty URIs still
        // get notFound even when it is null.
        builder.showImageOnFail(notFound ?: defaultFigure)
        builder.considerExifParams(true)
        builder.bitmapConfig(Bitmap.Config.RGB_565)
        builder.displayer(com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer(roundPixels))

        return builder.build()
    }

    // Other names callers use for the display options above.
    fun getAvatarImageOptions(roundPixels: Int): DisplayImageOptions = buildOptions(roundPixels)

    fun createAvatarOptions(roundPixels: Int): DisplayImageOptions = buildOptions(roundPixels)

    fun createOptions(roundPixels: Int, defaultFigure: Drawable?): DisplayImageOptions =
        buildOptions(roundPixels, defaultFigure)

    /**
     * Unlike the two-argument overload, this one goes to defaultOptions, so there is no rounding
     * and no failure placeholder.
     */
    fun createOptions(defaultFigure: Drawable?): DisplayImageOptions = defaultOptions(defaultFigure)

    fun createDisplayOptions(roundPixels: Int, defaultFigure: Drawable?): DisplayImageOptions =
        buildOptions(roundPixels, defaultFigure)

    fun buildDisplayOptions(roundPixels: Int, defaultFigure: Drawable?): DisplayImageOptions =
        buildOptions(roundPixels, defaultFigure)

    fun createRoundOptions(roundPixels: Int, defaultFigure: Drawable?): DisplayImageOptions =
        buildOptions(roundPixels, defaultFigure)

    /**
     * Only loaded images are rounded; the placeholders are shown as given, so roundingDefault
     * false needs nothing more.
     */
    fun createRoundedOptions(
        roundPixels: Int,
        defaultFigure: Drawable? = null,
        notFound: Drawable? = null,
        roundingDefault: Boolean = true,
    ): DisplayImageOptions = buildOptions(roundPixels, defaultFigure, notFound)

    /**
     * size becomes the corner radius, and errorPlaceHolder serves both empty URIs and failed
     * loads.
     */
    fun create(size: Int, defaultFigure: Drawable? = null, errorPlaceHolder: Drawable? = null): DisplayImageOptions =
        buildOptions(size, defaultFigure, errorPlaceHolder)

    /**
     * Corners rounded by size / divisor, e.g. a 60px icon with divisor 3 gets 20px corners.
     */
    fun create(size: Int, divisor: Int): DisplayImageOptions = buildOptions(size / divisor)

    fun createDefaultOptions(): DisplayImageOptions = defaultOptions()

    fun resizeUrl(imageUrl: String?, w: Int): String? = appendWidthParam(imageUrl, w)

    // Crops each loaded bitmap to a square before it is displayed.
    private object SquareCropProcessor : com.nostra13.universalimageloader.core.process.BitmapProcessor {
        // A null bitmap stays null; otherwise the result may be a new cropped bitmap, with the
        // input recycled.
        override fun process(bitmap: Bitmap?): Bitmap? {
            bitmap ?: return null
            return cropToSquare(bitmap)
        }
    }

    /**
     * Unlike buildOptions, this sets no placeholders and no RGB_565, and it always caches on disk.
     * Each bitmap is cropped square before RoundedBitmapDisplayer rounds it.
     */
    fun buildRoundedOptions(roundPixels: Int): DisplayImageOptions {
        val builder = DisplayImageOptions.Builder()
        builder.displayer(com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer(roundPixels))
        builder.cacheInMemory(true)
        builder.cacheOnDisk(true)
        builder.considerExifParams(true)
        builder.postProcessor(SquareCropProcessor)
        return builder.build()
    }

    /**
     * Bitmap.createBitmap may return the source itself, so the source is recycled only when a
     * distinct bitmap comes back. If creation throws or runs out of memory, the untouched source
     * is returned.
     */
    private fun cropTopLeftSquare(bitmap: Bitmap, size: Int): Bitmap {
        var squareBitmap = bitmap

        try {
            squareBitmap = Bitmap.createBitmap(bitmap, 0, 0, size, size)
            if (squareBitmap != bitmap) {
                bitmap.recycle()
            }
        } catch (ignore: Exception) {

        } catch (ignore: OutOfMemoryError) {

        }

        return squareBitmap
    }

    /**
     * Follows the same recycle and fallback rules as cropTopLeftSquare. For a 300×200 bitmap the x
     * offset is (300 − 200) / 2 = 50, which gives a 200×200 square.
     */
    private fun cropCenteredSquare(bitmap: Bitmap, width: Int, height: Int): Bitmap {
        var squareBitmap = bitmap
        try {
            squareBitmap = Bitmap.createBitmap(
                bitmap,
                (width - height) / 2,
                0,
                height,
                height
            )
            if (squareBitmap != bitmap) {
                bitmap.recycle()
            }
        } catch (ignore: Exception) {
        } catch (ignore: OutOfMemoryError) {
        }

        return squareBitmap
    }

}
