/*
 * Saves profile edits. performSave shows a progress dialog and turns the subclass's picture paths
 * into remote URLs. It then lets the subclass fill a fresh ProfileUpdateRequest and sends it
 * through UserService.updateAccount. Back on the main thread, it hands the returned UserInfo to
 * onUserInfoSaved and pops one back-stack entry. The dialog is dismissed on both success and
 * error, and errors go to ErrorHandler2.
 */
package com.dorveria.handshake.feature.me.view.fragment

import android.net.Uri
import com.dorveria.handshake.network4.RetrofitClient as ApiManager
import com.dorveria.handshake.model4.UserSettings as ProfileUpdateRequest
import com.dorveria.handshake.model4.UserDetail as UserInfo
import com.dorveria.handshake.api2.AccountApi as UserService
import com.dorveria.handshake.module.base.helper.ErrorHandler2
import com.dorveria.handshake.feature.file.remote.UploadResult
import com.dorveria.handshake.file.QiniuUploader as PictureUploadClient
import com.dorveria.handshake.feature.me.view.dialogfragment.CommitInformationProgressDialogFragment
import rx.Observable

abstract class BaseUpdateUserInfoFragment : BaseEditorFragment() {

    private fun uploadPictures(pictures: List<String>): Observable<List<String>> {
        return Observable.from(pictures)
            .subscribeOn(rx.schedulers.Schedulers.io())
            .concatMap(rx.functions.Func1<String?, Observable<String>> { picturePath ->
                // 以 "file://" 开头的本地图片需要先上传，否则直接使用原地址
                when {
                    picturePath == null ->
                        Observable.just("")
                    picturePath.startsWith("file://") ->
                        PictureUploadClient
                            .uploadFile(filePath = Uri.parse(picturePath).path!!)
                            .map(rx.functions.Func1<UploadResult, String> { it.getUrl() })
                    else -> Observable.just(picturePath)
                }
            })
            .filter(rx.functions.Func1<String, Boolean> { it.isNotEmpty() })
            .toList()
    }

    protected abstract fun fillRequest(request: ProfileUpdateRequest, pictures: List<String>?)

    /**
     * The default null means there are no pictures: resolvePictureUrls skips uploading and
     * fillRequest receives null.
     */
    protected open fun getPicturePaths(): List<String>? {
        return null
    }

    protected abstract fun onUserInfoSaved(userInfo: UserInfo)

    override fun performSave() {
        val progress = CommitInformationProgressDialogFragment.create()
        progress.show()
        // doOnError and doOnNext come after observeOn, so the dialog is dismissed on the main
        // thread before onUserInfoSaved runs.
        addSubscription(bindToLifecycle(resolvePictureUrls(getPicturePaths()))
            .map(rx.functions.Func1<List<String>?, ProfileUpdateRequest> { pictures ->
                val request = ProfileUpdateRequest()
                fillRequest(request, pictures)
                request
            })
            .flatMap(rx.functions.Func1<ProfileUpdateRequest, Observable<UserInfo>> { request -> requestUserInfo(request) })
            .subscribeOn(rx.schedulers.Schedulers.io())
            .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
            .doOnError(rx.functions.Action1<Throwable> { progress.dismissAllowingStateLoss() })
            .doOnNext(rx.functions.Action1<UserInfo> { progress.dismissAllowingStateLoss() })
            .subscribe(rx.functions.Action1<UserInfo> {
                onUserInfoSaved(it)
                popBackStackCount(1)
            }, ErrorHandler2(this))
        )
    }

    private fun resolvePictureUrls(pictures: List<String>?): Observable<List<String>> {
        // Only a non-empty list goes through uploads; a null or empty list is emitted unchanged.
        val result =
            if (!pictures.isNullOrEmpty()) {
                uploadPictures(pictures!!)
            } else {
                Observable.just<List<String>>(pictures)
            }
        result.subscribeOn(rx.schedulers.Schedulers.io())
        return result
    }

    private fun requestUserInfo(request: ProfileUpdateRequest): Observable<UserInfo> {
        return ApiManager.getInstance().create(UserService::class.java)
            .updateAccount(null, request)
            .subscribeOn(rx.schedulers.Schedulers.io())
    }

}
