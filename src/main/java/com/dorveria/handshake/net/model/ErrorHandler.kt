/*
 * Receives errors from an Rx chain and sorts them. An HttpException has its error body parsed with
 * Gson into an ApiError and goes to onHttpError with the status code, while every other throwable
 * goes to onError, so subclasses only decide how each kind is shown.
 */
package com.dorveria.handshake.net.model

import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import com.dorveria.handshake.net.model.ErrorResponse as ApiError
import retrofit2.HttpException
import rx.functions.Action1

/**
 * # 错误处理
 */
abstract class ErrorHandler : Action1<Throwable> {

    companion object {

        private val GSON = Gson()
    }

    /**
     * # 处理错误
     */
    override fun call(throwable: Throwable) {
        when (throwable) {
            is HttpException -> {
                val code: Int = throwable.code()
                try {
                    // Reads the raw error body and maps it to ApiError; the result may be null,
                    // which is why onHttpError accepts a nullable value.
                    val apiError = GSON.fromJson<ApiError>(
                        /* json = */throwable.response()?.errorBody()?.string(),
                        /* typeOfT = */object : TypeToken<ApiError>() {}.type
                    )
                    onHttpError(code, apiError)
                } catch (e: JsonSyntaxException) {
                    // When the body cannot be parsed, a fallback ApiError is built from the
                    // exception's own text so onHttpError still runs, and the parse failure is
                    // then also passed to onError, so a subclass receives two calls for one error.
                    val apiError = ApiError()
                    apiError.message = throwable.localizedMessage
                    apiError.error = throwable.message
                    onHttpError(code, apiError)
                    onError(e)
                }
            }
            else -> {
                onError(throwable)
            }
        }
    }

    /**
     * # 处理 HTTP 错误
     *
     * @param code Int - 状态码
     * @param apiError ApiError? - 错误信息
     */
    abstract fun onHttpError(code: Int, apiError: ApiError?)

    /**
     * # 处理其它错误
     *
     * @param throwable Throwable - 错误信息
     */
    abstract fun onError(throwable: Throwable)
}
