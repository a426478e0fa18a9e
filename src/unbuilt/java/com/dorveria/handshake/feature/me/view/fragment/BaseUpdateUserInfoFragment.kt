package com.dorveria.handshake.feature.me.view.fragment

import android.net.Uri
import com.dorveria.handshake.api.ApiManager
import com.dorveria.handshake.api.model.ProfileUpdateRequest
import com.dorveria.handshake.api.model.UserInfo
import com.dorveria.handshake.api.service.UserService
import com.dorveria.handshake.biz.base.helper.ErrorHandler2
import com.dorveria.handshake.biz.editor.util.ListUtils
import com.dorveria.handshake.biz.picture.model.UploadResult
import com.dorveria.handshake.biz.picture.upload.client.PictureUploadClient
import com.dorveria.handshake.feature.me.view.dialogfragment.CommitInformationProgressDialogFragment
import m.e_2

abstract class BaseUpdateUserInfoFragment : BaseEditorFragment() {

    private fun uploadPictures(pictures: List<String>): e_2<List<String>> {
        return e_2.a(pictures)
            .b(m.r.a.d())
            .a(m.n.m_2<String?, e_2<String>> { picturePath ->
                // 以 "file://" 开头的本地图片需要先上传，否则直接使用原地址
                when {
                    picturePath == null ->
                        e_2.a("")
                    picturePath.startsWith("file://") ->
                        PictureUploadClient
                            .upload(path = Uri.parse(picturePath).path!!)
                            .d(m.n.m_2<UploadResult, String> { it.getUrl() })
                    else -> e_2.a(picturePath)
                }
            })
            .b(m.n.m_2<String, Boolean> { it.isNotEmpty() })
            .d()
    }

    protected abstract fun fillRequest(request: ProfileUpdateRequest, pictures: List<String>?)

    /**
     * The default of null means nothing is uploaded and fillRequest gets null.
     */
    protected open fun getPicturePaths(): List<String>? {
        return null
    }

    protected abstract fun onUserInfoSaved(userInfo: UserInfo)

    /**
     * The progress dialog opens first and is dismissed on both error and success. On success
     * onUserInfoSaved runs before the screen finishes.
     */
    override fun submit() {
        val progress = CommitInformationProgressDialogFragment.create()
        progress.start()
        addSubscription(bindLifecycle(resolvePictureUrls(getPicturePaths()))
            .d(m.n.m_2<List<String>?, ProfileUpdateRequest> { pictures ->
                val request = ProfileUpdateRequest()
                // Subclasses write their fields into a fresh request, together with the resolved
                // picture URLs.
                fillRequest(request, pictures)
                request
            })
            .c(m.n.m_2<ProfileUpdateRequest, e_2<UserInfo>> { request -> requestUserInfo(request) })
            .b(m.r.a.d())
            .a(m.m.b.a.b())
            .a(m.n.b<Throwable> { progress.dismissSafely() })
            .b(m.n.b<UserInfo> { progress.dismissSafely() })
            .a(m.n.b<UserInfo> {
                onUserInfoSaved(it)
                finishWithResult(1)
            }, ErrorHandler2(this))
        )
    }

    private fun resolvePictureUrls(pictures: List<String>?): e_2<List<String>> {
        val result =
            if (ListUtils.isNotEmpty(pictures)) {
                uploadPictures(pictures!!)
            } else {
                e_2.a<List<String>>(pictures)
            }
        result.b(m.r.a.d())
        return result
    }

    private fun requestUserInfo(request: ProfileUpdateRequest): e_2<UserInfo> {
        return ApiManager.getInstance().create(UserService::class.java)
            .updateUserInfo(null, request)
            .b(m.r.a.d())
    }

}
