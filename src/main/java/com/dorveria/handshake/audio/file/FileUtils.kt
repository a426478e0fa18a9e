package com.dorveria.handshake.audio.file

import com.dorveria.handshake.common.DebugLog
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException

object FileUtils {
    /**
     * @return
     *
     * 0 - there is already the file
     * 1 - create new file successfully
     * 2 - create new file error
     */
    private fun prepareFile(path: String, overwrite: Boolean): Int {
        // Codes: 0 existing file kept, 1 created, 2 failure. The old file must be deleted first,
        // since createNewFile returns false when the file already exists.
        val file = File(path)
        return try {
            // delete old one
            if (file.exists()) {
                if (overwrite) {
                    if (!file.delete()) {
                        return 2
                    }
                } else {
                    return 0
                }
            }

            // make directory if needed
            val folder = file.parentFile
            // Parent folders are made before createNewFile, which throws IOException when the
            // parent is missing.
            if (folder != null && !folder.exists()) {
                if (!folder.mkdirs()) {
                    return 2
                }
            }

            // create new file
            if (file.createNewFile()) 1 else 2
        } catch (e: SecurityException) {
            DebugLog.debug("FileUtils", e.message)
            2
        } catch (e: IOException) {
            DebugLog.debug("FileUtils", e.message)
            2
        }
    }

    /**
     * @return false if the existing file could not be deleted
     */
    fun deleteFile(path: String?): Boolean {
        // A null or empty path, or a file that does not exist, counts as deleted.
        var ok = true
        if (!path.isNullOrEmpty()) {
            val file = File(path)
            try {
                if (file.exists()) {
                    ok = file.delete()
                }
            } catch (e: SecurityException) {
                DebugLog.debug("FileUtils", e.message)
                ok = false
            }
        }
        return ok
    }

    /**
     * @param path
     * @param overwrite true if delete old and create new one
     * @return true if file is ready
     */
    @JvmStatic
    fun ensureFile(path: String?, overwrite: Boolean = false): Boolean {
        var ok = false
        // A null or empty path yields false without touching the file system.
        if (!path.isNullOrEmpty()) {
            val result = prepareFile(path, overwrite)
            ok = result == 0 || result == 1
        }
        return ok
    }

    fun exists(path: String?): Boolean {
        if (!path.isNullOrEmpty()) {
            val file = File(path)
            try {
                if (file.exists()) {
                    return true
                }
            } catch (e: SecurityException) {
                DebugLog.debug("FileUtils", e.message)
            }
        }
        return false
    }

    /**
     * @param srcPath                 为绝对路径
     * @param dstPath                 为绝对路径
     * @return 返回dstPath，复制操作成功完成。 返回null，复制操作失败。
     */
    fun copyFile(srcPath: String?, dstPath: String?): String? {
        var success = false
        // The destination is deleted and recreated empty before copying, so a copy that fails
        // midway leaves it empty or partial.
        if (exists(srcPath) && ensureFile(dstPath, true)) {
            try {
                // The non-null assertions hold because exists and ensureFile return true only for
                // non-empty paths.
                val inputStream = FileInputStream(File(srcPath!!))
                inputStream.use { inputStream ->
                    val outputStream = FileOutputStream(File(dstPath!!))
                    outputStream.use { outputStream ->
                        // buffered io
                        copyStream(inputStream, outputStream)
                        success = true
                    }
                }
            } catch (e: SecurityException) {
                DebugLog.debug("FileUtils", e.message)
            } catch (e: FileNotFoundException) {
                DebugLog.debug("FileUtils", e.message)
            } catch (e: IOException) {
                DebugLog.debug("FileUtils", e.message)
            }
        }

        return if (success) dstPath else null
    }

    private fun copyStream(input: FileInputStream, output: FileOutputStream) {
        // Copies in 4096-byte chunks: a 10000-byte file takes writes of 4096, 4096 and 1808 bytes.
        val buf = ByteArray(4096)

        while (true) {
            val len = input.read(buf)
            // read returns -1 only at end of stream.
            if (len == -1) {
                break
            }

            output.write(buf, 0, len)
        }
        output.flush()
    }
}
