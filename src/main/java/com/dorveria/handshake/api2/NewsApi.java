/*
 * Declares two Retrofit POSTs. One sends a MessageRequest2 body to recent_news and decodes a
 * NewsPost. The other adds a comment to one news item and decodes a CommentNode.
 */
package com.dorveria.handshake.api2;

import com.dorveria.handshake.model4.CommentNode;
import com.dorveria.handshake.model4.CommentRequest;
import com.dorveria.handshake.model4.MessageRequest2;
import com.dorveria.handshake.model4.NewsPost;

import rx.Observable;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface NewsApi {
    @POST("recent_news")
    Observable<NewsPost> fetchRecentNews(@Header("Authorization") String authorization, @Body MessageRequest2 data);

    /**
     * The id is an Integer here, and Retrofit writes its string form into the path.
     */
    @POST("news/{id}/comments")
    Observable<CommentNode> addNewsComment(@Header("Authorization") String authorization, @Path("id") Integer id,
                                    @Body CommentRequest data);
}
