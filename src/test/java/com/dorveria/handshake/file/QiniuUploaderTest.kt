package com.dorveria.handshake.file

import com.dorveria.handshake.FakeServer
import com.dorveria.handshake.network4.RetrofitClient
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

/**
 * Jobs 54/60 (upload images): the upload token comes from the API first; a failed upload reaches
 * the caller as an error with the SDK's reason (the upload stand-in has no server, so it fails).
 */
@RunWith(RobolectricTestRunner::class)
class QiniuUploaderTest {
    @Test
    fun failedUploadIsReportedAfterFetchingTheToken() {
        val server = FakeServer(mapOf("GET /qiniu/config" to "{\"token\":\"tk\",\"domain\":\"https://cdn.test.example\"}"))
        RetrofitClient.getInstance().setRetrofit(server.retrofit)
        val file = File(RuntimeEnvironment.getApplication().filesDir, "a.jpg").apply { writeText("x") }

        val error = QiniuUploader.upload("avatar", file, "k1").materialize().toBlocking().first().throwable
        assertEquals("文件上传失败：no upload server", error?.message)
        assertEquals(listOf("GET /qiniu/config?bucket=avatar"), server.requests)

        val missing = QiniuUploader.uploadFile(filePath = "/nonexistent/b.jpg").materialize().toBlocking().first().throwable
        assertEquals("文件上传失败：file not found: /nonexistent/b.jpg", missing?.message)
    }
}
