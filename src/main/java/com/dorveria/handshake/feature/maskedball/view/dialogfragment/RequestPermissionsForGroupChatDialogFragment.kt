/*
 * Shows a non-cancelable dialog asking for the microphone and phone-state permissions. It requests
 * them automatically after a five-second countdown, unless the user taps the countdown button
 * first. Every path ends in dismissal: the close icon, a request with nothing missing, and the end
 * of a request, including the hop to the app settings screen. onDismiss then posts
 * JoinConferenceEvent with the topic and chat ids when goToNextStep was passed in. Permissions are
 * checked one by one against the system; unlike the other permission dialog, no granted flags are
 * set or read.
 */
package com.dorveria.handshake.feature.maskedball.view.dialogfragment

import android.Manifest
import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer
import android.provider.Settings
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.dorveria.handshake.R
import com.dorveria.handshake.common.DebugLog
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.html.TextViewUtils
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction
import com.dorveria.handshake.common.helper.data.DataHelper as ListModel
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.permission.PermissionRequester
import com.dorveria.handshake.common.view.dialogfragment.RxDialogFragment
import com.dorveria.handshake.feature.maskedball.model.event.JoinConferenceEvent
import com.dorveria.handshake.feature.maskedball.view.adapter.RequestPermissionAdapter
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action0
import rx.functions.Action1

class RequestPermissionsForGroupChatDialogFragment : RxDialogFragment() {

    /**
     * Read from arguments and only passed on in JoinConferenceEvent.
     */
    private var topicId: String? = null
    private var chatId: String? = null
    /**
     * When true, every dismissal posts JoinConferenceEvent, whichever path closed the dialog.
     */
    private var goToNextStep: Boolean = false

    private var titleView: TextView? = null
    private var recyclerView: RecyclerView? = null
    private var adapter: RequestPermissionAdapter? = null
    private var countdownView: TextView? = null
    private var countDownTimer: CountDownTimer? = null
    /**
     * Drives the countdown label; it starts at 5000 to match the timer length and falls by 100 per
     * tick callback.
     */
    private var countdownMillis = 5000L

    override fun getLayoutId(): Int
            = R.layout.fragment_dialog_request_permissions

    /**
     * Argument keys must match those written by newInstance; a missing go-to-next-step flag means
     * false.
     */
    override fun readArguments(arguments: Bundle?) {
        super.readArguments(arguments)
        isCancelable = false
        topicId = getArguments()?.getString("topic-id")
        chatId = getArguments()?.getString("chat-id")
        goToNextStep = getArguments()?.getBoolean("go-to-next-step") ?: false
    }

    override fun clearViews() {
        super.clearViews()
        titleView = null
        recyclerView = null
        countdownView = null
    }

    /**
     * Cancelling here stops a pending onFinish from requesting permissions after the fragment is
     * destroyed.
     */
    override fun onDestroyHook() {
        super.onDestroyHook()
        countDownTimer?.cancel()
        countDownTimer = null
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        if (goToNextStep) {
            RxBus.post(JoinConferenceEvent(topicId, chatId))
        }
    }

    /**
     * The timer is built only once per fragment. It stays non-null after finishing or after the
     * button cancels it, so returning from the app settings screen does not restart the countdown.
     */
    override fun onResume() {
        super.onResume()
        if (countDownTimer == null) {
            countDownTimer = object : CountDownTimer(5000L, 100L) {
                @SuppressLint("SetTextI18n")
                override fun onFinish() {
                    // Forces the label to 0 and starts the request without user input.
                    countdownMillis = 0L
                    TextViewUtils.setTextSafe(countdownView, "<b>去授权</b>（${countdownMillis / 1000L}）")
                    requestMissingPermissions()
                }

                @SuppressLint("SetTextI18n")
                override fun onTick(millisUntilFinished: Long) {
                    // The label changes only on whole seconds of the tick counter: counts of 5000,
                    // 4000 and so on down to 1000 show 5 through 1, and the ticks in between only
                    // decrement. The counter follows tick callbacks, not millisUntilFinished.
                    if (countdownMillis % 1000L == 0L) {
                        TextViewUtils.setTextSafe(countdownView, "<b>去授权</b>（${countdownMillis / 1000L}）")
                    }
                    countdownMillis -= 100L
                }

            }
            countDownTimer?.start()
        }
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
    }

    @SuppressLint("SetTextI18n")
    override fun onCreateContent(savedInstanceState: Bundle?) {
        // Reuses the shared layout but retitles it and turns the confirm button into the countdown
        // label, with its typeface reset and its text showing the current countdown value (5 on
        // first creation).
        titleView = findView(R.id.text_view_title)
        recyclerView = findView(R.id.recycler_view_permissions)
        countdownView = findView(R.id.button_confirm)
        titleView?.let {
            it.text = "连麦时我们需要访问以下权限\n请授权"
        }
        countdownView?.let {
            it.typeface = Typeface.DEFAULT
        }
        TextViewUtils.setTextSafe(countdownView, "<b>去授权</b>（${countdownMillis / 1000L}）")
        val listModel = ListModel<PermissionGroup>().apply {
            // The device identification group is hidden once it has been granted
            dataList = permissionGroups
                .filter {
                    // With no activity the group is kept. The filtered copy is fixed at creation,
                    // while requestMissingPermissions still walks every group, hidden or not.
                    it.title != "识别设备" || activity?.let { context -> checkGroupPermission(context, it) != PackageManager.PERMISSION_GRANTED } ?: true
                }.toMutableList()
        }
        adapter = RequestPermissionAdapter(listModel, hashKey)
        recyclerView?.setHasFixedSize(false)
        recyclerView?.adapter = adapter
        countdownView?.setOnClickListener(object :
            GKOnClickListener() {
            override fun onViewClicked(id: Int, view: View) {
                // Cancelling first keeps onFinish from issuing a second request.
                countDownTimer?.cancel()
                requestMissingPermissions()
            }
        })
        findView<ImageView>(R.id.image_view_close)?.setOnClickListener(object :
            GKOnClickListener() {
            override fun onViewClicked(id: Int, view: View) {
                dismissAllowingStateLoss()
            }
        })
    }

    /**
     * Builds the request from individual permissions rather than whole groups: each group
     * contributes only the names not yet granted, possibly none, and the lists are flattened. For
     * example, with RECORD_AUDIO granted, only READ_PHONE_STATE is asked for. With no activity,
     * every name counts as missing.
     */
    private fun requestMissingPermissions() {
        val permissions = permissionGroups
            .mapNotNull {
                val names = it.names

                names.filter { name ->
                    activity?.let { context -> checkPermission(context, name) != PackageManager.PERMISSION_GRANTED } ?: true
                }
            }
            .flatMap { it.toMutableList() }
        // With nothing missing, this dismisses right away, which still posts JoinConferenceEvent when
        // goToNextStep is set.
        if (permissions.size > 0) {
            PermissionRequester
                .requestPermissions(activity, *permissions.toTypedArray())
                .observeOn(AndroidSchedulers.mainThread())
                .doAfterTerminate(Action0 {
                    dismissAllowingStateLoss()
                })
                .subscribe(Action1<Boolean> { granted ->
                    refreshAdapter()
                    // A false result sends the user to this app's system settings page before the
                    // dialog closes.
                    if (!granted) {
                        openAppSettings()
                    }
                }, IgnoreThrowableAction())
        } else {
            dismissAllowingStateLoss()
        }
    }

    private fun refreshAdapter() {
        recyclerView?.let {
            adapter?.let {
                it.refresh()
            }
        }
    }

    /**
     * Opens the system app-details screen for this package. If no activity can handle it, the
     * failure is only logged, and nothing happens when there is no activity.
     */
    private fun openAppSettings() {
        activity?.let {
            val intent = Intent().apply {
                action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                addCategory(Intent.CATEGORY_DEFAULT)
                data = Uri.parse("package:${it.packageName}")
            }
            try {
                it.startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                DebugLog.debug(className, e.message)
            }
        }
    }

    companion object {

        /**
         * Used as the log tag in openAppSettings.
         */
        private val className = RequestPermissionsForGroupChatDialogFragment::class.java.name

        /**
         * The list order sets the display order. The phone-state group is recognised in
         * onCreateContent by its title string, so renaming that title changes the filter.
         */
        private val permissionGroups = arrayListOf(
            PermissionGroup(arrayOf(Manifest.permission.RECORD_AUDIO), R.drawable.ic_permission_mic, "语音权限", "连麦聊天须用到麦克风"),
            PermissionGroup(arrayOf(Manifest.permission.READ_PHONE_STATE), R.drawable.ic_permission_phone, "识别设备", "保证通话不串线")
        )

        /**
         * Stores the ids and flag under the keys that readArguments reads back; goToNextStep
         * defaults to false, so JoinConferenceEvent is posted only when a caller passes true.
         */
        fun newInstance(topicId: String?, chatId: String?, goToNextStep: Boolean = false): RequestPermissionsForGroupChatDialogFragment {
            val requestPermissionsDialogFragment = RequestPermissionsForGroupChatDialogFragment()
            val bundle = Bundle()
            bundle.putString("topic-id", topicId)
            bundle.putString("chat-id", chatId)
            bundle.putBoolean("go-to-next-step", goToNextStep)
            requestPermissionsDialogFragment.arguments = bundle
            return requestPermissionsDialogFragment
        }

        /**
         * Requires every listed permission to equal PERMISSION_GRANTED; a null context yields
         * false.
         */
        fun hasAllPermissions(context: Context?): Boolean {
            return permissionGroups
                .all { permissionGroup ->
                    permissionGroup.names.all {
                        context != null && checkPermission(context, it) == PackageManager.PERMISSION_GRANTED
                    }
                }
        }

        /**
         * GRANTED unless some member reports PERMISSION_DENIED; with these one-permission groups,
         * it is just that permission's own status.
         */
        private fun checkGroupPermission(context: Context, permissionGroup: PermissionGroup): Int {
            return if (permissionGroup.names.all { checkPermission(context, it) != PackageManager.PERMISSION_DENIED }) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
        }

        private fun checkPermission(context: Context, permission: String): Int {
            return ContextCompat.checkSelfPermission(context, permission)
        }
    }
}
