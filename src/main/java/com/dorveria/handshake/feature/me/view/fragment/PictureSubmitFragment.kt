/*
 * Gives editor pages one save flow for profile changes that include pictures. performSave shows a
 * progress dialog and takes the picture list from setupSaveButton. Local file entries are uploaded
 * first, then fillRequest fills a UserSettings request, and the request is sent through
 * updateAccount. On the main thread, the dialog is dismissed on success or error. On success,
 * onSubmitted gets the returned UserDetail and the page pops one entry off the back stack.
 */
package com.dorveria.handshake.feature.me.view.fragment

import android.net.Uri
import com.dorveria.handshake.feature.me.view.dialogfragment.SubmitProgressDialogFragment
import com.dorveria.handshake.net.model.HttpErrorToastHandler
import com.dorveria.handshake.module.me.helper.LocalFileChecker
import com.dorveria.handshake.file.QiniuUploader
import com.dorveria.handshake.network4.RetrofitClient
import com.dorveria.handshake.api2.AccountApi
import com.dorveria.handshake.model4.UserDetail
import com.dorveria.handshake.model4.UserSettings
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * 为需要提交图片信息的页面提供统一的提交逻辑，子类只需要override[setupSaveButton]
 * 和[fillRequest]即可复用提交逻辑
 * 提交图片的规则：
 * 1.需要先提交图片，提交完成后一起提交编辑的其他信息
 * 2.如果没有提交图片，图片参数默认传空
 *
 */
abstract class PictureSubmitFragment : BaseEditorFragment() {
    /**
     * 判断需要提交的图片中有无本地图片
     */
    private fun prepareImages(pictures: List<String>?): Observable<List<String>> {
        // Uploads only when the checker finds a local file entry. Otherwise the list, even a null
        // one, is passed on unchanged.
        val observable: Observable<List<String>> = if (LocalFileChecker.hasFileUri(pictures)) {
            uploadPictures(pictures!!)
        } else {
            Observable.just(pictures)
        }
        observable.subscribeOn(Schedulers.io())
        return observable
    }

    /**
     * 执行上传图片操作
     */
    private fun uploadPictures(pictures: List<String>): Observable<List<String>> {
        return Observable.from(pictures)
            .subscribeOn(Schedulers.io())
            .concatMap { picture ->
                if (picture == null) {
                    // A null entry becomes an empty string, which the filter below removes, so the
                    // result can be shorter than the input.
                    Observable.just("")
                } else if (picture.startsWith("file://")) {
                    QiniuUploader.uploadFile(filePath = Uri.parse(picture).path!!)
                        .map { uploadInfo -> uploadInfo.getUrl() }
                } else {
                    Observable.just(picture)
                }
            }
            .filter { it.isNotEmpty() }
            .toList()
    }

    /**
     * 请求提交数据，提交期间显示loading动画
     * 提交成功后返回上一个页面
     */
    override fun performSave() {
        val progressDialog = SubmitProgressDialogFragment.newInstance()
        progressDialog.showProgress()

        // fillRequest runs only after every upload has finished, so the request receives the final
        // picture URLs.
        addSubscription(
            bindToLifecycle(prepareImages(setupSaveButton()))
                .map { pic ->
                    val request = UserSettings()
                    fillRequest(request, pic)
                    request
                }
                .flatMap { submitRequest(it) }.subscribeOn(Schedulers.io())
                // 注意切换回主线程再操作 UI 相关内容
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError { progressDialog.dismiss() }
                .doOnNext { progressDialog.dismiss() }
                .subscribe(
                    {
                        // The back stack is popped only after onSubmitted returns, so subclasses
                        // can use the result while the page is still attached.
                        onSubmitted(it)
                        popBackStackCount(1)
                    },
                    HttpErrorToastHandler(this)
                )
        )

    }

    /**
     * 如当前页面需要提交图片，需重写此方法，返回图片路径
     */
    protected open fun setupSaveButton(): List<String>? = null

    /**
     * 提交账户设置请求
     */
    private fun submitRequest(request: UserSettings): Observable<UserDetail> {
        // updateAccount is called with null as its first argument and the filled request as its
        // second.
        return RetrofitClient.getInstance().create(AccountApi::class.java)
            .updateAccount(null, request)
            .subscribeOn(Schedulers.io())
    }

    /**
     * 提交成功后调用
     */
    protected abstract fun onSubmitted(userDetail: UserDetail)

    /**
     * pictures is null when setupSaveButton returned null. Otherwise it holds the remote URLs, in
     * order, without empty entries.
     */
    protected abstract fun fillRequest(request: UserSettings, pictures: List<String>?)


}
