/*
 * Supplies the task duration choices and sends two study room task requests. Each option call
 * builds a fresh list, and observeDurationOptions wraps that list in a one-shot Observable. Each
 * request method emits null, with no network call, when a required string is null or empty.
 * Otherwise it builds a request body and calls StudyRoomApi on the IO scheduler.
 */
package com.dorveria.handshake.app.studyroom.data

import com.dorveria.handshake.network.RetrofitManager
import com.dorveria.handshake.api.studyroom.StudyRoomApi
import com.dorveria.handshake.model2.OkResponse
import com.dorveria.handshake.model2.OpRequest
import com.dorveria.handshake.model2.RoomCreateRequest
import rx.Observable
import rx.schedulers.Schedulers

object DurationSource {
/*
 * 任务时长选项数据源
 */

// ==================== 数据获取 ====================

/**
 * 获取任务时长选项（10-60分钟，每5分钟一档）
 */
fun getDurationOptions(): List<DurationItem> {
    return buildDurationOptions()
}

/**
 * 构建时长选项列表
 */
private fun buildDurationOptions(): List<DurationItem> {
    val options = mutableListOf<DurationItem>()

    var hours = 10
    // Steps 10, 15 … 60 give eleven items, labelled 10分钟 through 60分钟.
    while (hours <= 60) {
        options.add(DurationItem.fromHours(hours))
        hours += 5
    }

    return options
}

/**
 * 异步获取时长选项
 */
fun observeDurationOptions(): Observable<List<DurationItem>> {
    // Emits one list and then completes; callers that need main-thread delivery must add
    // observeOn.
    return Observable.unsafeCreate<List<DurationItem>> { subscriber ->
        subscriber.onNext(getDurationOptions())
        subscriber.onCompleted()
    }
        .subscribeOn(Schedulers.io())
}

// ==================== API 请求 ====================

/**
 * 更新自习室任务请求，参数为空时返回 null 结果
 */
fun requestFlashBus(roomId: String?, taskId: String?): Observable<OkResponse?> {
    // A single-null stream lets subscribers see a null result rather than an error.
    if (roomId.isNullOrEmpty() || taskId.isNullOrEmpty()) {
        return Observable.just(null)
    }

    val service = RetrofitManager.getInstance().createService(StudyRoomApi::class.java)

    val opRequest = OpRequest()
    // The task id is sent as the request's op value.
    opRequest.setOp(taskId)

    return service.updateUserRoomTask(null, roomId, opRequest)
        .subscribeOn(Schedulers.io())
}

/**
 * 创建带时长的自习室任务请求，参数为空时返回 null 结果
 */
fun requestFlashBusWithCount(
    roomId: String?,
    taskTitle: String?,
    durationMinutes: Int
): Observable<OkResponse?> {
    if (roomId.isNullOrEmpty() || taskTitle.isNullOrEmpty()) {
        return Observable.just(null)
    }

    val service = RetrofitManager.getInstance().createService(StudyRoomApi::class.java)

    // The duration is sent as given, in minutes, with no range check.
    val request = RoomCreateRequest().apply {
        setRoomId(roomId)
        setName(taskTitle)
        setDuration(durationMinutes)
    }

    return service.createUserRoomTask(null, request)
        .subscribeOn(Schedulers.io())
}
}
