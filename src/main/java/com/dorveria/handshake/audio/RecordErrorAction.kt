/*
 * Rx error handler for the permission request: any error reports a failed start to the callback
 * and shows the permission toast.
 */
package com.dorveria.handshake.audio

import com.dorveria.handshake.common.view.fragment.BaseFragment
import rx.functions.Action1

internal class RecordErrorAction(private val callback: AudioRecordHelper.StartCallback?,
                                 private val fragment: BaseFragment) : Action1<Throwable> {

    override fun call(t: Throwable?) {
        callback?.onResult(false)
        fragment.showShortToast("请打开手机系统的设置，授权「示例」访问麦克风")
    }
}
