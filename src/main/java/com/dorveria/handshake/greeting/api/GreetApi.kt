/*
 * Wraps Retrofit services in Rx Observables for greeting and blacklist requests. Each method
 * builds a service from RetrofitClient.getInstance(), makes one call with null as its first
 * argument, and applies subscribeOn(Schedulers.io()) so the request runs on the IO scheduler.
 * Nothing is sent until a caller subscribes, and no result is cached here.
 */
package com.dorveria.handshake.greeting.api

import com.dorveria.handshake.common.model.ListResult
import com.dorveria.handshake.common.model.mapper.PagedResponseMapper
import com.dorveria.handshake.network4.RetrofitClient
import com.dorveria.handshake.api2.ChatApi
import com.dorveria.handshake.api2.GreetApi as GreetService
import com.dorveria.handshake.model4.ActionRequest2
import com.dorveria.handshake.model4.BlacklistRequest
import com.dorveria.handshake.model4.ChatSourceRequest
import com.dorveria.handshake.model4.GreetItem
import com.dorveria.handshake.model4.OkFlag
import rx.Observable
import rx.schedulers.Schedulers

object GreetApi {
/**
 * getGreetsWrapped is called with a fixed false flag. Its response then goes through
 * PagedResponseMapper, given the header name X-Total-Count, to become a ListResult.
 */
fun getGreetList(page: Int?, perPage: Int?, fromType: String): Observable<ListResult<GreetItem>> {
    return RetrofitClient.getInstance().create(GreetService::class.java)
            .getGreetsWrapped(null, page, perPage, fromType, false)
            .flatMap(PagedResponseMapper<GreetItem>("X-Total-Count"))
            .subscribeOn(Schedulers.io())
}

fun postGreet(userOrigin: String, removeBlack: Boolean, userId: String?): Observable<GreetItem> {
    // userOrigin, removeBlack and userId are copied into a BlacklistRequest, which is sent as the
    // createGreet body.
    val payload = BlacklistRequest()
    payload.origin = userOrigin
    payload.removeBlack = removeBlack
    payload.userId = userId
    return RetrofitClient.getInstance().create(GreetService::class.java)
            .createGreet(null, payload)
            .subscribeOn(Schedulers.io())
}

fun postAction(action: String, userId: String?): Observable<OkFlag> {
    // Only the action goes into the body; userId is passed to updateUserGreet as a separate
    // argument.
    val payload = ActionRequest2()
    payload.action = action
    return RetrofitClient.getInstance().create(GreetService::class.java)
            .updateUserGreet(null, userId, payload)
            .subscribeOn(Schedulers.io())
}

/**
 * This calls deleteGreetUserNums with no arguments besides the leading null.
 */
fun fetchGreetStatus(): Observable<OkFlag> {
    return RetrofitClient.getInstance().create(GreetService::class.java)
            .deleteGreetUserNums(null)
            .subscribeOn(Schedulers.io())
}

fun getFriendsList(friendId: String): Observable<OkFlag> {
    // The request goes to ChatApi.addToBlacklist with source fixed to "friends_list" and the given
    // id as toUserId.
    return RetrofitClient.getInstance().create(ChatApi::class.java)
            .addToBlacklist(null, ChatSourceRequest().apply {
                source = "friends_list"
                toUserId = friendId
            })
            .subscribeOn(Schedulers.io())
}

/**
 * blockFriend delegates to getFriendsList, so both send the identical request.
 */
fun blockFriend(friendId: String): Observable<OkFlag> = getFriendsList(friendId)
}
