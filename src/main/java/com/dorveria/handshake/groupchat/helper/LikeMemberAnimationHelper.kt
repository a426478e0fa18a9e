/*
 * Builds Lottie views that animate a like between two seat anchors. The base JSON is read from
 * assets on first use and kept in the object. Each call then substitutes the placeholder tokens
 * with the chosen anchors' numbers and may swap the image name. The returned view is not added to
 * parent here; its listener only removes it from that parent once the animation ends.
 */
package com.dorveria.handshake.groupchat.helper

import android.animation.Animator
import android.content.Context
import android.view.ViewGroup
import android.widget.FrameLayout
import com.airbnb.lottie.LottieAnimationView
import com.dorveria.handshake.common.DebugLog
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader

/**
 * 群聊「点赞」动画辅助类：按座位坐标生成 Lottie 动画视图，播放结束后自动从父布局移除。
 */
object LikeMemberAnimationHelper {

    /**
     * 基础 JSON 字符串缓存。
     */
    private var baseJson: String = ""

    /**
     * 6 个固定座位坐标。
     */
    private val anchorPoints: Array<AnchorPoint> = arrayOf(
        AnchorPoint(322, 199, 161),
        AnchorPoint(658, 199, 161),
        AnchorPoint(826, 490, 461),
        AnchorPoint(658, 781, 743),
        AnchorPoint(322, 781, 743),
        AnchorPoint(154, 490, 461)
    )

    /**
     * 动画视图的布局参数（宽高均为 MATCH_PARENT）。
     */
    val layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)

    /** 座位坐标个数。 */
    val pointCount: Int = anchorPoints.size

    /** 创建从 fromIndex 座位飞向 toIndex 座位的动画视图。 */
    fun createAnimationView(
        parent: ViewGroup,
        fromIndex: Int,
        toIndex: Int,
        isLiked: Boolean
    ): LottieAnimationView {
        val view = LottieAnimationView(parent.context)
        // Image names in the JSON, such as img_0.png, are looked up under this assets folder.
        view.setImageAssetsFolder("images")
        // The key joins the only inputs that shape the JSON, for example "true-0-3", so Lottie can
        // reuse a parsed composition for the same combination.
        view.setAnimationFromJson(
            buildAnimationJson(parent.context, fromIndex, toIndex, isLiked),
            "$isLiked-$fromIndex-$toIndex"
        )
        view.addAnimatorListener(RemoveViewOnEnd(parent, view))
        return view
    }

    /** 读取 base json，用座位坐标替换占位符。 */
    private fun buildAnimationJson(
        context: Context,
        fromIndex: Int,
        toIndex: Int,
        isLiked: Boolean
    ): String {
        // fromIndex and toIndex must lie in 0 until pointCount, or indexing the array throws.
        val from = anchorPoints[fromIndex]
        val to = anchorPoints[toIndex]
        // replace substitutes every occurrence. For fromIndex 0 and toIndex 2, startX becomes 322,
        // startY 199, endX 826, endY0 490 and endY1 461.
        var json = loadBaseJson(context)
            .replace("startX", from.x.toString())
            .replace("startY", from.y0.toString())
            .replace("endX", to.x.toString())
            .replace("endY0", to.y0.toString())
            .replace("endY1", to.y1.toString())
        // 改用金手指图片
        if (isLiked) {
            json = json.replace("img_0.png", "img_golden_finger.png")
        }
        return json
    }

    /** 从 assets 读取并缓存基础 json。 */
    private fun loadBaseJson(context: Context): String {
        // Reads only while the cache is empty. After a failed read the cache stays as built,
        // possibly empty, and an empty cache is read again on the next call.
        if (baseJson.isEmpty()) {
            val builder = StringBuilder()
            try {
                BufferedReader(
                    InputStreamReader(context.assets.open("like_anim_base_980.json"))
                ).use { reader ->
                    var line: String? = reader.readLine()
                    while (line != null) {
                        // readLine drops line terminators, so lines are joined with no separator.
                        builder.append(line)
                        line = reader.readLine()
                    }
                }
            } catch (e: IOException) {
                // Only the message is logged, and whatever was read before the error is still
                // kept.
                DebugLog.debug("LikeMemberAnimationHelper", e.message)
            }
            baseJson = builder.toString()
        }
        return baseJson
    }

    /**
     * 动画监听器：播放结束后 post 到 parent 移除 lottie 视图。
     */
    private class RemoveViewOnEnd(
        private val parent: ViewGroup,
        private val view: LottieAnimationView
    ) : Animator.AnimatorListener {

        override fun onAnimationCancel(animator: Animator) { /* no-op */ }
        override fun onAnimationRepeat(animator: Animator) { /* no-op */ }
        override fun onAnimationStart(animator: Animator) { /* no-op */ }

        override fun onAnimationEnd(animator: Animator) {
            // post defers the removal until this end callback has returned, instead of changing
            // the hierarchy during it.
            parent.post { parent.removeView(view) }
        }
    }
}
