/*
 * Declares Retrofit endpoints for greets: listing them, creating one, reading the greet user count
 * and deleting it, and a per-user greet update. Each call is a cold Observable using the
 * Authorization value the caller passes in.
 */
package com.dorveria.handshake.api2;

import com.dorveria.handshake.model4.ActionRequest2;
import com.dorveria.handshake.model4.BlacklistRequest;
import com.dorveria.handshake.model4.GreetCount;
import com.dorveria.handshake.model4.GreetItem;
import com.dorveria.handshake.model4.OkFlag;

import java.util.List;

import rx.Observable;
import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface GreetApi {
    /**
     * Runs the same query as getGreets, but the Response wrapper keeps the status code and headers
     * that the plain variant discards.
     */
    @GET("greets")
    Observable<Response<List<GreetItem>>> getGreetsWrapped(@Header("Authorization") String authorization,
                                                    @Query("page") Integer page, @Query("per_page") Integer perPage,
                                                    @Query("from") String from, @Query("is_parlor") Boolean isParlor);

    /**
     * is_parlor is a Boolean so it can be null, and then Retrofit leaves it out of the query
     * entirely instead of sending false.
     */
    @GET("greets")
    Observable<List<GreetItem>> getGreets(@Header("Authorization") String authorization, @Query("page") Integer page,
                                   @Query("per_page") Integer perPage, @Query("from") String from,
                                   @Query("is_parlor") Boolean isParlor);

    /**
     * Sends a BlacklistRequest body and decodes the reply as a single GreetItem.
     */
    @POST("greets")
    Observable<GreetItem> createGreet(@Header("Authorization") String authorization, @Body BlacklistRequest data);

    @GET("greet_user_nums")
    Observable<GreetCount> getGreetUserNums(@Header("Authorization") String authorization);

    /**
     * GET and DELETE share greet_user_nums. The GET reads a GreetCount, while the DELETE returns
     * only an OkFlag.
     */
    @DELETE("greet_user_nums")
    Observable<OkFlag> deleteGreetUserNums(@Header("Authorization") String authorization);

    /**
     * Sends the ActionRequest2 body with PUT to the greet path of the user whose id fills the
     * path.
     */
    @PUT("user/{id}/greet")
    Observable<OkFlag> updateUserGreet(@Header("Authorization") String authorization, @Path("id") String id,
                                @Body ActionRequest2 data);
}
