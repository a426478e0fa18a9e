/*
 * Fetches IM account credentials from HuanxinService with the "im" argument, in two forms.
 * fetchImAccount requests on the io scheduler, switches to the main thread, and saves each emitted
 * LoginCredentials through SelfHXAccountHelper before downstream observers see it.
 * fetchImAccountRaw skips both the thread switch and the save, so its results arrive on the io
 * thread and the caller must store them.
 */
package com.dorveria.handshake.feature.maskedball.model.chat

import com.dorveria.handshake.auth3.ApiClient
import com.dorveria.handshake.auth.api.HuanxinService
import com.dorveria.handshake.auth.model.LoginCredentials
import com.dorveria.handshake.account.selfhx.SelfHXAccountHelper
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1
import rx.schedulers.Schedulers

object ImAccountRequests {
/**
 * @title IM 环信账号请求
 *
 * 拉取环信账号，成功后交给 [SelfHXAccountHelper] 保存。
 */
fun fetchImAccount(): Observable<LoginCredentials> =
    ApiClient.getInstance().create(HuanxinService::class.java)
        .getHuanxin(null, "im")
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .doOnNext(HxAccountSaver)

/**
 * 仅订阅线程、不包含保存的版本。
 */
fun fetchImAccountRaw(): Observable<LoginCredentials> =
    ApiClient.getInstance().create(HuanxinService::class.java)
        .getHuanxin(null, "im")
        .subscribeOn(Schedulers.io())

/**
 * Runs on the main thread, because doOnNext comes after observeOn in fetchImAccount.
 */
private object HxAccountSaver : Action1<LoginCredentials> {
    override fun call(credentials: LoginCredentials) {
        SelfHXAccountHelper.saveAccount(credentials)
    }
}
}
