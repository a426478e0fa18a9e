/*
 * Groups the images in a MediaStore cursor by folder name. Each image goes both into an
 * empty-named all-images entry and into its own folder's entry. Each key then gets its first image
 * as cover and its list size as count. The keys are copied in order into a new map, so the
 * all-images entry comes first whenever any image was read.
 */
package com.dorveria.handshake.gallery.model

import android.database.Cursor
import android.net.Uri
import android.provider.MediaStore
import java.io.File

object ImageScanner {
/**
 *
 * @Description 扫描图片信息
 */
fun scan(cursor: Cursor): LinkedHashMap<DirKey, MutableList<ImageUrl>> {
    val dirMap = linkedMapOf<DirKey, MutableList<ImageUrl>>()
    val emptyDir = DirKey.createEmpty()

    // 图片路径
    var imagePath: String
    val pathColumnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA)
    if (cursor.moveToFirst()) {
        do {
            // In a do-while, continue still runs moveToNext, so rows with no path are skipped
            // without stopping the scan.
            val imageEntireUrl = cursor.getString(pathColumnIndex) ?: continue
            if (imageEntireUrl.isEmpty()) {
                continue
            }
            imagePath = Uri.Builder().scheme("file").encodedAuthority("").encodedPath(imageEntireUrl).toString()
            val imageUrl = ImageUrl(imagePath)

            // 全部
            dirMap.getOrCreateList(emptyDir)?.add(imageUrl)

            // 其他文件夹
            val dirKey = DirKey(imagePath.normalizePath())
            dirMap.getOrCreateList(dirKey)?.add(imageUrl)
        } while (cursor.moveToNext())
    }

    // 更新图片信息(封面图、总数）
    val newDirMap = linkedMapOf<DirKey, MutableList<ImageUrl>>()
    dirMap.forEach {
        val dirKey = it.key
        val imageList = it.value
        dirKey.setCoverImage(imageList.firstOrNull()?.url)
        dirKey.setImageNum(imageList.size)
        newDirMap[dirKey] = imageList
    }
    return newDirMap
}

private fun LinkedHashMap<DirKey, MutableList<ImageUrl>>.getOrCreateList(key: DirKey): MutableList<ImageUrl>? {
    if (!containsKey(key)) {
        this[key] = arrayListOf()
    }
    return this[key]
}

// 取图片所在文件夹的名称
private fun String.normalizePath(): String {
    // Takes the name of the image's parent folder, so .../DCIM/Camera/a.jpg gives Camera. Folders
    // with the same name under different parents share one key.
    return this.substringBeforeLast(File.separator).substringAfterLast(File.separator)
}
}
