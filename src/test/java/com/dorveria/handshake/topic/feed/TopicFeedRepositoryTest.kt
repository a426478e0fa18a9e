package com.dorveria.handshake.topic.feed

import com.dorveria.handshake.network5.RetrofitClient
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Response
import okhttp3.ResponseBody
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.Retrofit
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Home feed: TopicFeedRepository pages through topic groups and, once they run out,
 * through topic templates. Requests are answered in process; nothing goes on the network.
 */
@RunWith(RobolectricTestRunner::class)
class TopicFeedRepositoryTest {

    private val asked = mutableListOf<String>()

    /** Topic pages 1-2 and template pages 1-2 hold items; later pages are empty. */
    private fun answer(path: String, page: Int): String {
        val key = if (path.endsWith("special_topic_groups")) "{\"name\":\"t$page\"}" else "{}"
        return if (page <= 2) "[$key,$key]" else "[]"
    }

    private fun installFakeServer() {
        val client = OkHttpClient.Builder().addInterceptor { chain ->
            val url = chain.request().url()
            val page = url.queryParameter("page")!!.toInt()
            asked += "${url.encodedPath().substringAfterLast('/')}:$page"
            Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                .body(ResponseBody.create(MediaType.parse("application/json"), answer(url.encodedPath(), page))).build()
        }.build()
        RetrofitClient.getInstance().setRetrofit(
            Retrofit.Builder().baseUrl("https://api.test.example/").client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create()).build()
        )
    }

    @Test
    fun pagesThroughTopicsThenTemplatesAndRetriesAnEmptyPage() {
        installFakeServer()
        val repository = TopicFeedRepository()
        val sizes = mutableListOf<Int>()
        sizes += repository.getTopicList().toBlocking().single().size
        repeat(5) { sizes += repository.fetchTopicFeed().toBlocking().single().size }
        // A refresh starts again at page 1 and the next page is 2 again.
        val refreshed = repository.getTopicList().toBlocking().single()
        repository.fetchTopicFeed().toBlocking().single()

        assertEquals(
            listOf(
                "topic_groups:1", "topic_groups:2",
                // Topics run out: the first template page is appended, then templates page on.
                "topic_groups:3", "special_topic_groups:1",
                "special_topic_groups:2",
                // An empty page leaves the state, so the same page is asked again.
                "special_topic_groups:3", "special_topic_groups:3",
                "topic_groups:1", "topic_groups:2",
            ),
            asked
        )
        assertEquals(listOf(2, 2, 2, 2, 0, 0), sizes)
        assertEquals(false, refreshed.first().isTopicTemplateItem)
    }
}
