/*
 * Hosts the about-withdrawal page and wires its two rows. initData sets a page title on the
 * tracker and sends a page event. A tap on the question row posts a new AlertParams with default
 * values onto the event bus, for whichever subscriber handles that type. A tap on the contact row
 * requests CALL_PHONE at runtime and starts a direct call only when the permission is granted.
 */
package com.dorveria.handshake.feature.balance.view.fragment

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import com.dorveria.handshake.R
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.permission.helper.PermissionHelper
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction as ErrorAction
import com.dorveria.handshake.common.model.bus.RxBus as EventBus
import com.dorveria.handshake.module.alert.dialog.event.AlertParams
import com.dorveria.handshake.common.view.fragment.FDFragment
import rx.functions.Action1

/**
 * 关于提现页面
 */
class AboutWithdrawFragment : FDFragment() {
    override fun getLayoutResId(): Int {
        return R.layout.fragment_about_withdraw
    }

    override fun initData(bundle: Bundle?) {
        super.initData(bundle)

        tracker.setTitle("关于提现")
        tracker.track()
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)

        // The safe call means a layout without this row simply leaves it unwired; the same holds
        // for the contact row below.
        findViewById<View>(R.id.rl_question)?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(viewId: Int, view: View?) {
                val alertParams = AlertParams()
                EventBus.post(alertParams)
            }
        })

        findViewById<View>(R.id.rl_contact_us)?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(viewId: Int, view: View?) {
                requestCallPermission()
            }
        })

    }

    private fun requestCallPermission() {
        // ACTION_CALL dials without user confirmation and needs CALL_PHONE, so the permission is
        // requested first; the grant result arrives later through subscribe.
        PermissionHelper.Requester.request(this, Manifest.permission.CALL_PHONE)
                .subscribe(object : Action1<Boolean> {
                    override fun call(aBoolean: Boolean?) {
                        // On false the tap has no further effect, and no call is started.
                        if (aBoolean!!) {
                            val intent = Intent(Intent.ACTION_CALL)
                            intent.data = Uri.parse("tel:555-0100")
                            startActivity(intent)
                        }
                    }
                }, ErrorAction())
    }

    companion object Factory {
        fun create(): AboutWithdrawFragment {
            return AboutWithdrawFragment()
        }
    }
}
