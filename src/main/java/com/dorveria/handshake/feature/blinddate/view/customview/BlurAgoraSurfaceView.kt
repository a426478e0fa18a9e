/*
 * Decides for each video frame whether the user shown here should appear blurred, and if so
 * applies a Gaussian blur in place to RGBA frames before the base surface view renders them.
 * bindConference must be called first: it stores a weak reference to the conference helper and the
 * uid this view shows. Until then viewAgoraId is -1 and every helper-derived property reads null,
 * so frames fall to the else branch and RGBA frames are blurred. The helper's local uid, remote
 * uid, local mute flag and client role are read fresh on every frame.
 */
package com.dorveria.handshake.feature.blinddate.view.customview

import android.content.Context
import android.renderscript.Allocation
import android.renderscript.Element
import android.renderscript.RenderScript
import android.renderscript.ScriptIntrinsicBlur
import android.renderscript.Type
import com.dorveria.handshake.common.DebugLog
import com.dorveria.handshake.feature.blinddate.controller.BlindDateConferenceHelper
import io.agora.rtc.Constants
import io.agora.rtc.mediaio.AgoraSurfaceView
import io.agora.rtc.mediaio.MediaIO
import java.lang.ref.WeakReference

class BlurAgoraSurfaceView: AgoraSurfaceView {

    /**
     * -1 means no uid is bound, and the two uid-matching branches in consumeByteArrayFrame are
     * skipped while it holds.
     */
    private var viewAgoraId = -1

    /**
     * Held weakly so this view does not keep the helper alive; once the helper is collected, every
     * derived property below reads null.
     */
    private var helperRef: WeakReference<BlindDateConferenceHelper>? = null

    private val blindDateConferenceHelper: BlindDateConferenceHelper?
        get() = helperRef?.get()

    private val agoraId: Int?
        get() = blindDateConferenceHelper?.localUid

    private val cupidAgoraId: Int?
        get() = blindDateConferenceHelper?.remoteUid

    private val blurLocalVideo: Boolean?
        get() = blindDateConferenceHelper?.localVideoMuted

    private val clientRole: Int?
        get() = blindDateConferenceHelper?.clientRole

    constructor(context: Context) : super(context) {
    }

    /**
     * Rebinding replaces both the helper and the uid; the new values apply from the next frame.
     */
    fun bindConference(newBlindDateConferenceHelper: BlindDateConferenceHelper, viewAgoraId: Int) {
        this.helperRef = WeakReference(newBlindDateConferenceHelper)
        this.viewAgoraId = viewAgoraId
    }

    override fun consumeByteArrayFrame(
        data: ByteArray,
        format: Int,
        width: Int,
        height: Int,
        rotation: Int,
        ts: Long
    ) {
        // 丘比特不模糊；自己的画面按本地设置模糊；其他人在自己不是主播时模糊
        val beOnStage = when {
            (viewAgoraId != -1) && agoraId != null && viewAgoraId == agoraId -> {
                // 是我，判断本地视频状态
                !(blurLocalVideo ?: true)
            }
            (viewAgoraId != -1) && cupidAgoraId != null && viewAgoraId == cupidAgoraId -> {
                // 是丘比特，不模糊
                true
            }
            else -> {
                // Only the broadcaster role sees other people unblurred. Any other role, or a null
                // role, blurs them.
                clientRole != null && clientRole == Constants.CLIENT_ROLE_BROADCASTER
            }
        }

        // Only RGBA frames are blurred, because the input allocation is typed RGBA_8888; frames in
        // other formats pass through unchanged.
        if (!beOnStage && format == MediaIO.PixelFormat.RGBA.intValue()) {

            val now = System.nanoTime()

            val rs = RenderScript.create(context)
            //using RGBA element
            val allocationIn = Allocation.createTyped(rs, Type.createXY(rs, Element.RGBA_8888(rs), width, height))
            val allocationOut = Allocation.createTyped(rs, allocationIn.type)
            //这是高斯模糊
            val blurInstance = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs))
            allocationIn.copyFrom(data)
            // 25 is the largest radius the intrinsic blur accepts.
            blurInstance.setRadius(25f)

            //Input
            blurInstance.setInput(allocationIn)

            //Output
            blurInstance.forEach(allocationOut)

            // The blurred pixels overwrite the caller's array, so super renders the modified
            // buffer.
            allocationOut.copyTo(data)

            rs.destroy()

            // Dividing the nanosecond difference by 1e6 gives milliseconds; for example, 4,000,000
            // ns logs 4.0.
            DebugLog.debug("consumeByteArrayFrame", "durationNs = ${(System.nanoTime() - now) / 1.0e6}")
        }
        super.consumeByteArrayFrame(data, format, width, height, rotation, ts)
    }
}
