/*
 * Serves as the base for profile form screens. Each screen reads a user detail and extra data from
 * its arguments as JSON, labels and wires a primary action view, and sends a UserSettings body
 * built by the subclass through AccountApi.updateAccount. Clicking the primary view either shows
 * the toast text from setupBackButton or resets ProfileCollector and submits. The result path
 * checks ProfileCollector.isCollectingFor(this) to decide whether to show a loading dialog,
 * complete collection with the extra data, and pop the fragment back stack. putUserInfo and
 * putExtraData write the same keys that onReadArguments reads, so a caller fills the arguments
 * with them before the fragment reads them.
 */
package com.dorveria.handshake.feature.profilecollector.view.fragment.base

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.dorveria.handshake.common.BackPressHandler
import com.dorveria.handshake.common.DebugLog
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.view.dialogfragment.MessageDialogFragment
import com.dorveria.handshake.common.view.fragment.FDFragment
import com.dorveria.handshake.analytics.SensorsTracker
import com.dorveria.handshake.net.model.HttpErrorToastHandler
import com.dorveria.handshake.core.profile.collector.ProfileCollector
import com.dorveria.handshake.component.profile.model.ProfileExtraData
import com.dorveria.handshake.holder.EmptyHolder
import com.dorveria.handshake.feature.maskedball.model.chat.UserInfoValidator
import com.dorveria.handshake.network4.RetrofitClient
import com.dorveria.handshake.api2.AccountApi
import com.dorveria.handshake.model4.UserDetail
import com.dorveria.handshake.model4.UserSettings
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * 资料补全表单的基类，负责：
 * 1. 保存用于上传的 [userInfo] 与附加数据
 * 2. 点击完成按钮时提交表单
 * 3. 使用子类定义的 [createRequest] 请求以提交表单
 */
abstract class ProfileChooserFragment : FDFragment(), BackPressHandler {

    /**
     * 用于输入输出并填充表单与提交表单的信息
     */
    protected val userInfo: UserDetail?
        get() = _userInfo
    /**
     * Null until onReadArguments parses the argument; a missing key is read as a null string,
     * which Gson turns into null.
     */
    private var _userInfo: UserDetail? = null

    /**
     * 用于输入输出传递的临时数据，该数据不会直接被提交，
     * 而是在提交成功后传给 [ProfileCollector.complete]
     */
    private var _extraData: ProfileExtraData? = null
    private val gson = Gson()
    /**
     * Set only when submitProfile shows the dialog, and dismissed in doOnTerminate under the same
     * collecting check.
     */
    private var loadingDialog: MessageDialogFragment? = null

    open fun setupBackButton(): String? = null

    open fun setupCloseButton(): Int? = null

    abstract val primaryViewId: Int

    private val clickListener = object : GKOnClickListener() {

        override fun onViewClicked(viewId: Int, view: View?) {
            // If setupCloseButton returns null, the second branch compares the id to null and
            // never matches, so only the primary view acts.
            when (viewId) {
                primaryViewId -> onActionClicked()
                setupCloseButton() -> goBack()
            }
        }
    }

    protected open fun onActionClicked() {
        // Any non-null text stops the submit and is only shown as a toast.
        setupBackButton()?.let {
            showShortToast(it)
            return
        }
        ProfileCollector.reset()
        submitProfile()
    }

    override fun onReadArguments(savedInstanceState: Bundle?) {
        super.onReadArguments(savedInstanceState)
        val bundle = arguments ?: return
        // Both fields are parsed in one try, so a failure on the user info leaves the extra data
        // unread, and the exception is only logged.
        try {
            _userInfo = gson.fromJson(
                bundle.getString(KEY_USER_INFO),
                object : TypeToken<UserDetail>() {}.type
            )
            _extraData = gson.fromJson(
                bundle.getString(KEY_EXTRA_DATA),
                object : TypeToken<ProfileExtraData>() {}.type
            )
        } catch (e: Exception) {
            DebugLog.debug(TAG, e.message)
        }
    }

    override fun onInitViews(savedInstanceState: Bundle?) {
        super.onInitViews(savedInstanceState)
        val destText = findView<TextView>(primaryViewId)
        destText?.let {
            val content = getActionText()
            // The tracked element_content is the same label set on the view, so the event matches
            // the text the user sees.
            SensorsTracker.trackEvent(it, tracker, hashMapOf<String, Any>(
                "element_content" to content
            ))
            it.text = content
            it.setOnClickListener(clickListener)
        }
        setupCloseButton()?.let {
            findView<ImageView>(it)?.setOnClickListener(clickListener)
        }
    }

    /**
     * 提交表单
     */
    private fun submitProfile() {
        // The loading dialog appears only when this fragment is the one ProfileCollector is
        // collecting for; otherwise the request runs with no visible progress.
        if (ProfileCollector.isCollectingFor(this)) {
            val newDialog = MessageDialogFragment.newInstance()
            newDialog.logLifecycle("正在提交")
            newDialog.showDialog()
            loadingDialog = newDialog
        }
        addSubscription(RetrofitClient.getInstance().create(AccountApi::class.java).updateAccount(
            null,
            createRequest()
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnError {
                // showSubmitError pops only when this fragment is not the collecting one, and
                // doOnTerminate pops only when it is, so a failed request pops the state once on
                // either side.
                showSubmitError(it.message)
            }
            .doOnTerminate {
                // Runs when the stream completes or errors, so the dialog is dismissed and the
                // state popped on both outcomes.
                if (ProfileCollector.isCollectingFor(this)) {
                    loadingDialog?.dismissAllowingStateLoss()
                    popFragmentState()
                }
            }
            .subscribe(
                {
                    onProfileSubmitted(it)
                },
                HttpErrorToastHandler(this)
            ))
    }

    private fun popFragmentState() {
        // The collector's current fragment class name serves as the back stack tag to pop to, and
        // the collector drops its own record only after that; with no current fragment nothing is
        // popped.
        val currentName = ProfileCollector.currentFragment()?.javaClass?.name
        if (currentName != null) {
            popToTag(currentName, true)
            ProfileCollector.popFragment()
        }
    }

    private fun showSubmitError(message: String?) {
        DebugLog.debug(TAG, message)
        showShortToast("提交失败，请重试")
        if (!ProfileCollector.isCollectingFor(this)) {
            popFragmentState()
        }
    }

    private fun onProfileSubmitted(userDetail: UserDetail?) {
        if (ProfileCollector.isCollectingFor(this)) {
            // A response rejected by UserInfoValidator counts as a failure even though the request
            // succeeded; otherwise collection completes with the extra data, which is never sent
            // in the request.
            if (UserInfoValidator.isInvalidUser(userDetail)) {
                showSubmitError("server error")
            } else {
                ProfileCollector.complete(_extraData)
            }
        }
        // 触发 observer
        RxBus.post(EmptyHolder())
    }

    /**
     * Always returns true, so the back press is consumed here after the state is popped.
     */
    override fun onBackPressed(): Boolean {
        popFragmentState()
        return true
    }

    /**
     * 根据表单要求创建 http 请求体，请使用 [userInfo] 编写创建逻辑
     */
    abstract fun createRequest(): UserSettings

    /**
     * The label is the submit text when this fragment is the collecting one, and the next-step
     * text otherwise.
     */
    open fun getActionText(): CharSequence = if (ProfileCollector.isCollectingFor(this)) {
        "提交"
    } else {
        "下一步"
    }

    fun putUserInfo(bundle: Bundle, userInfo: UserDetail): Bundle {
        bundle.putString(KEY_USER_INFO, gson.toJson(userInfo))
        return bundle
    }

    /**
     * A null extra writes nothing, so onReadArguments later reads null for the extra data.
     */
    fun putExtraData(bundle: Bundle, extra: Any?): Bundle {
        extra?.let {
            bundle.putString(KEY_EXTRA_DATA, gson.toJson(it))
        }
        return bundle
    }

    companion object {

        private const val TAG = "ProfileChooserFragment"

        private const val KEY_USER_INFO = "user_info"

        private const val KEY_EXTRA_DATA = "extra_data"
    }
}
