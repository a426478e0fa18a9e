package com.dorveria.handshake.file

import com.dorveria.handshake.FakeServer
import com.dorveria.handshake.network4.RetrofitClient
import com.qiniu.android.storage.UploadManager
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

/**
 * Upload images: the upload token comes from the API first; the file is then kept
 * under the given key, or under its hash without one, and the caller gets that key with the
 * domain; a missing file reaches the caller as an error with the reason.
 */
@RunWith(RobolectricTestRunner::class)
class QiniuUploaderTest {
    @Test
    fun fileIsKeptUnderItsKeyOrHashAfterFetchingTheToken() {
        val server = FakeServer(mapOf("GET /qiniu/config" to "{\"token\":\"tk\",\"domain\":\"https://cdn.test.example/\"}"))
        RetrofitClient.getInstance().setRetrofit(server.retrofit)
        val file = File(RuntimeEnvironment.getApplication().filesDir, "a.jpg").apply { writeText("x") }

        val named = QiniuUploader.upload("avatar", file, "k1").toBlocking().single()
        assertEquals("k1", named.key)
        assertEquals("https://cdn.test.example/k1", named.getUrl())
        assertEquals("x", File(UploadManager.STORE, "k1").readText())
        assertEquals(listOf("GET /qiniu/config?bucket=avatar"), server.requests)

        // Without a key the file is kept under its SHA-1 ("x" hashes to 11f6ad…).
        val hashed = QiniuUploader.uploadFile(filePath = file.path).toBlocking().single()
        assertEquals("11f6ad8ec52a2984abaafd7c3b516503785c2072", hashed.key)
        assertEquals(hashed.key, hashed.json?.getString("key"))
        assertEquals("x", File(UploadManager.STORE, hashed.key!!).readText())

        val missing = QiniuUploader.uploadFile(filePath = "/nonexistent/b.jpg").materialize().toBlocking().first().throwable
        assertEquals("文件上传失败：file not found: /nonexistent/b.jpg", missing?.message)
    }
}
