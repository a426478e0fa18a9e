/*
 * Shows one explanatory text about a meet, picked by meet type and by whether the viewer is the
 * mentor. The factory stores both choices in the arguments, and initData reads them back. After a
 * resume, a timer starts loadConfig, which fetches the copywriting configs, keeps the first entry
 * in config and calls updateText. initViews also calls updateText, so whichever comes second, view
 * creation or config arrival, fills the text view.
 */
package com.dorveria.handshake.feature.meet.view.fragment

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.dorveria.handshake.R
import com.dorveria.handshake.module.base.helper.ErrorHandler2 as FragmentErrorHandler
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction as ErrorAction
import com.dorveria.handshake.common.view.fragment.FDFragment
import com.dorveria.handshake.mentorboardv1.Mentorboardv1NetManager
import com.dorveria.handshake.mentorboardv1.api.BoardApi
import com.dorveria.handshake.mentorboardv1.model.ApiResponse
import com.dorveria.handshake.mentorboardv1.model.CopywritingConfig
import rx.Observable
import rx.functions.Action1
import rx.schedulers.Schedulers
import java.util.concurrent.TimeUnit

class AboutMeetFragment : FDFragment() {

    companion object {

        /**
         * The keys "is_mentor" and "meet_type" must match the ones initData reads. With a renamed
         * key, isMentor reads false and meetType null, which selects the default mentee text.
         */
        fun newInstance(
            isMentor: Boolean,
            meetType: String
        ): AboutMeetFragment {

            val fragment = AboutMeetFragment()
            val arguments = Bundle()
            arguments.putBoolean("is_mentor", isMentor)
            arguments.putString("meet_type", meetType)
            fragment.arguments = arguments
            return fragment
        }
    }

    /**
     * The first entry of the fetched config list. It stays null until a fetch succeeds, and while
     * it is null updateText returns without touching the view.
     */
    private var config: CopywritingConfig? = null

    // 是否加载完毕
    private var loaded: Boolean = false

    private var meetType: String? = null
    /**
     * Nullable because arguments may be absent. updateText treats only true as mentor, so null
     * picks the mentee text just like false.
     */
    private var isMentor: Boolean? = false

    private var contentText: TextView? = null

    override fun onResume() {
        super.onResume()
        // While loaded is false, a resume schedules loadConfig 300 ms later instead of calling it
        // at once. The timer goes through bindLifecycle and addSubscription like the request it
        // starts.
        if (!loaded) {
            // 延迟 300 毫秒后请求文案配置
            addSubscription(
                bindLifecycle(
                    Observable
                        .timer(300, TimeUnit.MILLISECONDS)
                )
                    .subscribe({ loadConfig() }, ErrorAction())
            )
        }
    }

    override fun initViews(savedInstanceState: Bundle?) {
        super.initViews(savedInstanceState)

        contentText = findView(R.id.text_view_content) as TextView?

        updateText()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_about_meet
    }

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)

        isMentor = arguments?.getBoolean("is_mentor")
        meetType = arguments?.getString("meet_type")

        screenViewHelper.apply {
            setScreenName("关于")
            trackViewScreen()
        }
    }

    /**
     * Asks for the configs under the fixed key "meets_copywriting_config"; subscribeOn puts the
     * network call on the io scheduler.
     */
    private fun buildConfigObservable(): Observable<ApiResponse<CopywritingConfig>> {
        return Mentorboardv1NetManager
            .getInstance()
            .create(BoardApi::class.java)
            .getConfigs("meets_copywriting_config")
            .subscribeOn(Schedulers.io())
    }

    private fun loadConfig() {
        addSubscription(
            bindLifecycle(buildConfigObservable())
                .subscribe(Action1 { gResp ->
                    val list =
                        gResp?.data
                    // A null response, a null data list and an empty list all give null here. For
                    // example, data = [] makes getOrNull(0) return null, so the failure toast
                    // shows and the previous config is kept.
                    val firstConfig = if ((gResp != null) && (list != null)) {
                        list.getOrNull(0)
                    } else {
                        null
                    }
                    if (firstConfig != null) {
                        config = firstConfig
                        updateText()
                    } else {
                        showShortToast("数据获取失败")
                    }
                }, FragmentErrorHandler(this))
        )
    }

    // 更新文本
    private fun updateText() {
        // Without a config there is nothing to show, so the view keeps the visibility the layout
        // gave it.
        val c = config ?: return

        contentText?.visibility = View.VISIBLE

        // Any meetType other than "offline" or "voice", null included, falls to the default pair.
        // For example, meetType "voice" with isMentor null yields voiceMenteeText.
        val text = when (meetType) {
            "offline" -> {
                if (isMentor == true) {
                    c.offlineMentorText
                } else {
                    c.offlineMenteeText
                }
            }
            "voice" -> {
                if (isMentor == true) {
                    c.voiceMentorText
                } else {
                    c.voiceMenteeText
                }
            }
            else -> {
                if (isMentor == true) {
                    c.defaultMentorText
                } else {
                    c.defaultMenteeText
                }
            }
        }

        contentText?.text = text
    }

    override fun releaseViews() {
        super.releaseViews()

        // After this, updateText's calls on contentText do nothing, so a config that arrives late
        // leaves the released view alone.
        contentText = null
    }
}
