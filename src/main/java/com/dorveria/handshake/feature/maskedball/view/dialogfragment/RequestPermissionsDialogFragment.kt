/*
 * Shows a non-cancelable dialog listing three fixed permission groups (storage, microphone,
 * location) and requests whichever are still missing. The groups live in the companion object, so
 * their granted flags are shared by every instance and outlive any single dialog. The confirm
 * button asks for every outstanding permission in one prompt and then closes. A LevelEvent on the
 * RxBus instead requests one group, flags it, and closes only when every group is done. The static
 * hasAllPermissions reports, from system state alone, whether every listed permission is already
 * granted.
 */
package com.dorveria.handshake.feature.maskedball.view.dialogfragment

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.dorveria.handshake.R
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction
import com.dorveria.handshake.common.helper.data.DataHelper as ListModel
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.permission.PermissionRequester
import com.dorveria.handshake.common.view.dialogfragment.RxDialogFragment
import com.dorveria.handshake.feature.maskedball.model.event.LevelEvent
import com.dorveria.handshake.feature.maskedball.view.adapter.RequestPermissionAdapter
import com.dorveria.third.sensorsanalytics.SensorsAnalytics
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1

class RequestPermissionsDialogFragment : RxDialogFragment() {

    private var recyclerView: RecyclerView? = null

    private var adapter: RequestPermissionAdapter? = null

    override fun getLayoutId(): Int
            = R.layout.fragment_dialog_request_permissions

    /**
     * Makes the dialog ignore back presses and outside taps, so it closes only through the close
     * icon or a permission flow, and logs a popup-view analytics event.
     */
    override fun readArguments(arguments: Bundle?) {
        super.readArguments(arguments)
        isCancelable = false
        SensorsAnalytics.getInstance().track2("PopupView", HashMap<String, Any>().apply {
            this["page_name"] = "授权页"
        })
    }

    /**
     * refreshAdapter checks this reference, so a refresh that arrives after the views are cleared
     * does nothing.
     */
    override fun clearViews() {
        super.clearViews()
        recyclerView = null
    }

    @SuppressLint("SetTextI18n")
    override fun onCreateContent(savedInstanceState: Bundle?) {
        recyclerView = findView(R.id.recycler_view_permissions)
        val listModel = ListModel<PermissionGroup>().apply {
            dataList = permissionGroups
        }
        adapter = RequestPermissionAdapter(listModel, hashKey)
        recyclerView?.setHasFixedSize(false)
        recyclerView?.adapter = adapter
        findView<TextView>(R.id.button_confirm)?.setOnClickListener(object :
            GKOnClickListener() {
            override fun onViewClicked(id: Int, view: View) {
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

    override fun onContentReady() {
        super.onContentReady()
        // Each LevelEvent requests only the group at event.index; errors on the bus and in the
        // request are swallowed by IgnoreThrowableAction.
        addSubscription(bindUntilDestroy(RxBus.observe(LevelEvent::class.java)).subscribe(Action1<LevelEvent> { event ->
            val index = event.index
            // event.index indexes permissionGroups directly, so it must be within 0..2 (three
            // groups).
            val names = permissionGroups[index].names
            PermissionRequester
                .requestPermissions(activity, *names)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Action1<Boolean> {
                    // The flag is set on any emitted result, true or false, so a denied group
                    // still counts as handled here, in requestMissingPermissions and in
                    // allGroupsGranted. Because the list is static, the flag persists for later
                    // instances of this dialog.
                    permissionGroups[index].granted = true
                    refreshAdapter()
                    // Closes only once every group is either granted by the system or flagged. For
                    // example, after storage and microphone events, with location still denied and
                    // unflagged, the dialog stays open.
                    if (allGroupsGranted(activity)) {
                        dismissAllowingStateLoss()
                    }
                }, IgnoreThrowableAction())
        }, IgnoreThrowableAction()))
    }

    override fun onStart() {
        super.onStart()
        // Sized on every start: full screen width, with the height wrapping the content.
        dialog?.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
    }

    /**
     * Collects the names of every group that is neither granted by the system nor flagged,
     * flattens them and requests them in a single prompt. For example, with storage granted and
     * nothing flagged, it asks for RECORD_AUDIO plus both location permissions.
     */
    private fun requestMissingPermissions() {
        // Groups already granted or marked as handled are skipped
        val permissions = permissionGroups
            .mapNotNull { permissionGroup ->
                permissionGroup.names.takeUnless {
                    // With no activity the system check yields false, so only the granted flag can
                    // exclude a group.
                    activity?.let { context -> checkGroupPermission(context, permissionGroup) == PackageManager.PERMISSION_GRANTED } == true || permissionGroup.granted
                }
            }
            .flatMap { it.toMutableList() }
        // Unlike the LevelEvent path, this result sets no flags, and the dialog closes whatever
        // was answered; with nothing outstanding it closes at once.
        if (permissions.size > 0) {
            PermissionRequester
                .requestPermissions(activity, *permissions.toTypedArray())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Action1<Boolean> {
                    refreshAdapter()
                    dismissAllowingStateLoss()
                }, IgnoreThrowableAction())
        } else {
            dismissAllowingStateLoss()
        }
    }

    /**
     * Refreshes only while the RecyclerView is still held, that is, before clearViews nulls it.
     */
    private fun refreshAdapter() {
        recyclerView?.let {
            adapter?.let {
                it.refresh()
            }
        }
    }

    companion object {

        /**
         * Shared by all instances; the order matters because LevelEvent.index selects a group by
         * position.
         */
        private val permissionGroups = arrayListOf(
            PermissionGroup(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE), R.drawable.ic_permission_sdcard, "存储权限", null),
            PermissionGroup(arrayOf(Manifest.permission.RECORD_AUDIO), R.drawable.ic_permission_mic, "语音权限", "连麦聊天须用到麦克风"),
            PermissionGroup(arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION), R.drawable.ic_permission_location, "位置权限", "帮您匹配附近的人")
        )

        fun newInstance(): RequestPermissionsDialogFragment {
            return RequestPermissionsDialogFragment()
        }

        /**
         * Checks each permission strictly against PERMISSION_GRANTED and ignores the granted
         * flags; a null context yields false.
         */
        fun hasAllPermissions(context: Context?): Boolean {
            return permissionGroups
                .all { permissionGroup ->
                    permissionGroup.names.all {
                        context != null && ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED
                    }
                }
        }

        /**
         * Looser than hasAllPermissions: a group counts when it passes checkGroupPermission or
         * when its flag is set. With a null context only the flags decide.
         */
        private fun allGroupsGranted(context: Context?): Boolean {
            return permissionGroups.all {
                (context != null && checkGroupPermission(context, it) == PackageManager.PERMISSION_GRANTED) || it.granted
            }
        }

        /**
         * Folds a group into one result: GRANTED only if no member reports PERMISSION_DENIED,
         * otherwise DENIED. For example, storage with READ granted and WRITE denied yields DENIED.
         */
        private fun checkGroupPermission(context: Context, permissionGroup: PermissionGroup): Int {
            return if (permissionGroup.names.all { ContextCompat.checkSelfPermission(context, it) != PackageManager.PERMISSION_DENIED }) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
        }
    }
}
