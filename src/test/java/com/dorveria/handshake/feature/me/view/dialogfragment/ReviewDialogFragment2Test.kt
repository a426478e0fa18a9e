package com.dorveria.handshake.feature.me.view.dialogfragment

import com.dorveria.handshake.FakeServer
import com.dorveria.handshake.R
import com.dorveria.handshake.activity.MainActivity
import com.dorveria.handshake.feature.common.model.helper.UserSession
import com.dorveria.handshake.feature.homepage.controller.HomepageWorkFlowHelper
import com.dorveria.handshake.feature.me.view.fragment.EditBasicInfoFragment
import com.dorveria.handshake.gatedTap
import com.dorveria.handshake.settle
import com.dorveria.handshake.shownTexts
import com.dorveria.handshake.signInReturningUser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.time.Duration

/**
 * Job "profile rejected": once home's flow finds the account's avatar rejected, the notice over home says once why it is there, and its one button
 * besides 取消 opens the basic info editor.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp-xxhdpi")
class ReviewDialogFragment2Test {

    private val frame = Duration.ofMillis(20)

    @Test
    fun theNoticeSaysWhyOnceAndItsButtonOpensTheEditor() {
        signInReturningUser()
        // The home flow: no open ad, no unreceived card, then the account: its avatar was rejected.
        val server = FakeServer(mapOf("GET /accounts" to """{"uid":"u1","avatar_review_status":"rejected"}""",
            "GET /applications" to "[]", "GET /applications/self/ended" to "[]"))
        com.dorveria.handshake.flashtalkv2.RetrofitClient.getInstance().setRetrofit(server.retrofit)
        com.dorveria.handshake.network4.RetrofitClient.getInstance().setRetrofit(server.retrofit)
        com.dorveria.handshake.network5.RetrofitClient.getInstance().setRetrofit(server.retrofit)
        com.dorveria.handshake.boards.BoardsClient.getInstance().setRetrofit(server.retrofit)
        // The flow is a process-wide singleton; start it afresh, as a new process has it.
        HomepageWorkFlowHelper::class.java.getDeclaredField("currentFlow").apply { isAccessible = true }.get(HomepageWorkFlowHelper)
            .let { flow -> flow.javaClass.getDeclaredField("started").apply { isAccessible = true }.setBoolean(flow, false) }
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller.get()
        try {
            settle(frame) { (activity.supportFragmentManager.findFragmentByTag(ReviewDialogFragment2.TAG) as? ReviewDialogFragment2)?.dialog?.isShowing == true }
            val notice = activity.supportFragmentManager.findFragmentByTag(ReviewDialogFragment2.TAG)!!.requireView()
            assertEquals(listOf("你的头像或昵称未通过审核，请修改", "去修改", "取消"), shownTexts(notice))

            gatedTap(notice.findViewById(R.id.tv_title_dialog_fragment_review))
            settle(frame) { activity.supportFragmentManager.fragments.any { it is EditBasicInfoFragment } }
            assertTrue(activity.supportFragmentManager.fragments.any { it is EditBasicInfoFragment })
        } finally {
            Thread.sleep(600) // the tap gate is process-wide
            controller.pause().stop().destroy()
            UserSession.logout()
        }
    }
}
