/*
 * Builds absolute path strings for named files under the app cache, internal files, external files
 * and external cache directories, and under public external storage, by joining a directory, an
 * optional sub-directory, the file name and a suffix with the platform separator. setContext must
 * run first: every context-based method reads the weakly held context and throws
 * IllegalStateException if it was never set or has since been collected. getPublicPath needs no
 * context. None of the methods create directories or files; callers get only a path string.
 */
package com.dorveria.handshake.audio.file

import android.content.Context
import android.os.Environment
import java.io.File
import java.lang.ref.WeakReference
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID

/**
 * 路径方法，使用以下几个路径
 * - cache：缓存目录
 * - external files：外部存储上的应用目录
 * - files：应用内部的 files 目录
 * - public：外部存储的公共目录
 */
@Suppress("unused")
object StoragePaths {

    // 以弱引用保存 context
    private var contextRef: WeakReference<Context>? = null

    /**
     * Only a weak reference is kept, so the context must stay reachable elsewhere for as long as
     * later path calls are made.
     */
    fun setContext(context: Context) {
        contextRef = WeakReference(context)
    }

    /** 格式: 20120122-080532，格式化失败时返回随机 id */
    fun timestamp(): String {
        return try {
            // The pattern gives a 15-character, zero-padded, 24-hour value in the current default
            // locale and time zone.
            SimpleDateFormat("yyyyMMdd-HHmmss", Locale.getDefault()).format(Date())
        } catch (ignored: NullPointerException) {
            // Falling back to a 36-character UUID string means callers always receive a non-empty
            // name.
            randomId()
        } catch (ignored: IllegalArgumentException) {
            randomId()
        }
    }

    /**
     * 外部存储上的应用目录下的路径
     * 目录路径可参照: [android.content.Context.getExternalFilesDir]
     */
    fun getExternalFilesPath(type: String?, fileName: String, suffix: String): String {
        val context = contextRef?.get() ?: throw IllegalStateException("context is null")
        // A null type selects the root of the app's external files directory, while a null result
        // means the storage is unavailable.
        val dir = context.getExternalFilesDir(type)

        if (dir != null) {
            // For example, fileName "rec" and suffix "wav" give dir + "/rec.wav"; the dot is
            // always added, so an empty suffix leaves a trailing dot.
            return dir.absolutePath + File.separator + "$fileName.$suffix"
        } else {
            throw IllegalStateException("shared storage is not currently available")
        }
    }

    /** 应用内部 files 目录下的路径 */
    fun getInternalFilesPath(subDir: String?, fileName: String, suffix: String): String {
        val context = contextRef?.get() ?: throw IllegalStateException("context is null")
        val dir = context.filesDir
        // A null or empty subDir drops that segment, so the path never contains a doubled
        // separator.
        return if (subDir.isNullOrEmpty()) {
            dir.absolutePath + File.separator + "$fileName.$suffix"
        } else {
            dir.absolutePath + File.separator + subDir + File.separator + "$fileName.$suffix"
        }
    }

    // 随机生成的 UUID 字符串
    fun randomId(): String {
        return UUID.randomUUID().toString()
    }

    //目录路径可参照: [android.content.Context.getCacheDir]
    fun getCachePath(subDir: String?, fileName: String, suffix: String): String {
        val context = contextRef?.get() ?: throw IllegalStateException("context is null")
        val dir = context.cacheDir
        return if (subDir.isNullOrEmpty()) {
            dir.absolutePath + File.separator + "$fileName.$suffix"
        } else {
            dir.absolutePath + File.separator + subDir + File.separator + "$fileName.$suffix"
        }
    }

    //目录路径可参照: [android.content.Context.getExternalCacheDir]
    fun getExternalCachePath(subDir: String?, fileName: String, suffix: String): String {
        val context = contextRef?.get() ?: throw IllegalStateException("context is null")
        // Unlike cacheDir, this can be null when external storage is not mounted, hence the
        // exception below.
        val dir = context.externalCacheDir
        if (dir != null) {
            return if (subDir.isNullOrEmpty()) {
                dir.absolutePath + File.separator + "$fileName.$suffix"
            } else {
                dir.absolutePath + File.separator + subDir + File.separator + "$fileName.$suffix"
            }
        } else {
            throw IllegalStateException("shared storage is not currently available")
        }
    }

    //目录路径可参照: [android.os.Environment.getExternalStoragePublicDirectory]
    fun getPublicPath(type: String, subDir: String?, fileName: String, suffix: String?): String {
        val absolutePath = Environment.getExternalStoragePublicDirectory(type).absolutePath
        return if (subDir.isNullOrEmpty()) {
            // Only this method treats the suffix as optional: for example, type "Music", subDir
            // "rec", fileName "a" and a null suffix give ".../Music/rec/a" with no dot.
            if (suffix.isNullOrEmpty()) {
                absolutePath + File.separator + fileName
            } else {
                absolutePath + File.separator + "$fileName.$suffix"
            }
        } else {
            if (suffix.isNullOrEmpty()) {
                absolutePath + File.separator + subDir + File.separator + fileName
            } else {
                absolutePath + File.separator + subDir + File.separator + "$fileName.$suffix"
            }
        }
    }
}
