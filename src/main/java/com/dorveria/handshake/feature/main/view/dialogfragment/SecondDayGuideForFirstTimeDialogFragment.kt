/*
 * Shows a dialog with a hint text, one captain's avatar and a list of recommended topics, in a
 * first-day or second-day variant chosen by a bundled flag. readArguments runs first: it sets the
 * flag, builds the rounded avatar display options and logs a popup view event. onCreateContent
 * then binds the views and click handlers, and onResume starts the avatar and topic loads. A
 * matching bus event or the action button closes the dialog and opens another screen, and
 * dismissing the first-day variant posts a marker event and requests notices.
 */
package com.dorveria.handshake.feature.main.view.dialogfragment

import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dorveria.handshake.R
import com.dorveria.handshake.mentorboardv1.Mentorboardv1NetManager
import com.dorveria.handshake.boards.api.BoardApi as OPENBOARDApi
import com.dorveria.handshake.boards.model.CaptainBoard
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.model.Pair
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction
import com.dorveria.handshake.common.helper.data.DataHelper as ListModel
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.model.config.AuthConfig
import com.dorveria.handshake.common.view.dialogfragment.RxDialogFragment
import com.dorveria.handshake.feature.browser.view.fragment.BrowserFragment
import com.dorveria.handshake.feature.maskedball.model.event.EmptyMarkerE
import com.dorveria.handshake.feature.maskedball.view.fragment.MaskedBallGroupDetailFragment
import com.dorveria.handshake.location.LocationHelper as GKLocationHelper
import com.dorveria.handshake.net.model.HttpErrorToastHandler
import com.dorveria.handshake.resource.holder.TabNamedValue
import com.dorveria.handshake.module.home.view.adapter.NewbieRecommendTopicAdapter
import com.dorveria.handshake.tracking.SensorsEventParams
import com.dorveria.handshake.network5.RetrofitClient
import com.dorveria.handshake.network.api2.TopicApi
import com.dorveria.handshake.model5.RecommendTopic
import com.dorveria.handshake.notice.NoticeClient
import com.dorveria.handshake.notice.api.NoticeApi
import com.dorveria.third.sensorsanalytics.SensorsAnalytics
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action0
import rx.functions.Action1
import rx.functions.Func1
import rx.schedulers.Schedulers
import java.util.HashMap

class SecondDayGuideForFirstTimeDialogFragment : RxDialogFragment() {

    private var mHintView: TextView? = null
    private var mAvatarView: ImageView? = null
    private var mRecyclerView: RecyclerView? = null
    private var mActionView: TextView? = null
    private var mCloseView: ImageView? = null

    /**
     * Set in readArguments from the bundled flag. It picks the first-day or second-day label used
     * in the analytics events and in the group detail openId, and it gates the extra work in
     * onDismiss.
     */
    private var forFirstTime = false

    private var mActionTaken = false

    /**
     * 显示选项
     */
    private var mDisplayOptions: DisplayImageOptions? = null

    companion object {

        private const val ARGUMENTS_HINT = "hint"

        private const val ARGUMENTS_FOR_FIRST_TIME = "for-first-time"

        /**
         * Both parameters have defaults, so newInstance() alone gives a second-day dialog with no
         * hint. A null hint is stored as is, and the hint view then shows null text.
         */
        fun newInstance(
            hint: String? = null, forFirstTime: Boolean = false
        ): SecondDayGuideForFirstTimeDialogFragment {
            return SecondDayGuideForFirstTimeDialogFragment().also {
                val args = Bundle()
                args.putString(ARGUMENTS_HINT, hint)
                args.putBoolean(ARGUMENTS_FOR_FIRST_TIME, forFirstTime)
                it.arguments = args
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_second_day_guide_for_first_time
    }

    /**
     * Drops every view reference. Callbacks from loads still in flight reach these fields through
     * safe calls, so once the fields are null those callbacks do nothing.
     */
    override fun clearViews() {
        super.clearViews()
        mHintView = null
        mAvatarView = null
        mRecyclerView = null
        mActionView = null
        mCloseView = null
    }

    /**
     * Bus events are handled only when their id equals hashKey, the same key handed to the topic
     * adapter, so events from other screens never close this dialog.
     */
    override fun onContentReady() {
        super.onContentReady()
        // RxBus
        addSubscription(
            bindUntilDestroy(RxBus.observe(TabNamedValue::class.java))
                .filter(Func1<TabNamedValue, Boolean> { it.id == hashKey })
                .subscribe({
                    // Dismissing with state loss allowed still closes the dialog after its state
                    // has been saved. The group detail screen is shown only after the dismiss
                    // call, using the event's name.
                    mActionTaken = false
                    dismissAllowingStateLoss()
                    MaskedBallGroupDetailFragment.newInstance(
                        it.name,
                        sectionId = "captain_guide",
                        openId = if (forFirstTime) {
                            "首日引导"
                        } else {
                            "次日引导"
                        }
                    ).show()
                }, IgnoreThrowableAction())
        )
    }

    /**
     * Runs for every way the dialog closes, including the close button, the action button and the
     * bus event. The notices request is not added to this fragment's subscriptions, so destroying
     * the fragment does not end it, and its results and errors are discarded.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        if (forFirstTime) {
            RxBus.post(EmptyMarkerE())
            NoticeClient.getInstance()
                .createService(NoticeApi::class.java)
                .getNotices(
                    null, null,
                    null, null,
                    null, "desc",
                    null, null,
                )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ }, IgnoreThrowableAction())
        }
    }

    /**
     * Each load has a done flag and an in-flight flag. The in-flight flag stops onResume from
     * starting a second request while one is running, and the done flag stops reloading after a
     * success. An error clears done, so the next onResume tries again.
     */
    private var mAvatarDone = false

    private var mAvatarInFlight = false

    private var mListDone = false

    private var mListInFlight = false

    override fun onResume() {
        super.onResume()
        if (!mAvatarDone && !mAvatarInFlight) {
            mAvatarInFlight = true
            addSubscription(
                bindUntilDestroy(fetchAvatarUrl())
                    .doOnCompleted(Action0 {
                        mAvatarDone = true
                    })
                    .doOnError(Action1<Throwable> {
                        mAvatarDone = false
                    })
                    .doAfterTerminate(Action0 {
                        // doAfterTerminate runs after completion and after error alike, so the
                        // in-flight flag is cleared on both paths.
                        mAvatarInFlight = false
                    })
                    .subscribe({
                        // The URL is null when the board has no captains. ImageLoader then shows
                        // the placeholder set through showImageForEmptyUri.
                        mAvatarView?.let { imageView ->
                            ImageLoader.getInstance()
                                .displayImage(it, imageView, mDisplayOptions)
                        }
                    }, HttpErrorToastHandler(this))
            )
        }
        if (!mListDone && !mListInFlight) {
            mListInFlight = true
            addSubscription(
                bindUntilDestroy(fetchGuideList())
                    .doOnCompleted(Action0 {
                        mListDone = true
                    })
                    .doOnError(Action1<Throwable> {
                        mListDone = false
                    })
                    .doAfterTerminate(Action0 {
                        mListInFlight = false
                    })
                    .subscribe({
                        // Each emission installs a new adapter over a copy of the list, so the
                        // dialog never shares the fetched list with the adapter.
                        mRecyclerView?.adapter = NewbieRecommendTopicAdapter(
                            ListModel<RecommendTopic>().also { model ->
                                model.dataList = it?.toMutableList()
                            }, hashKey, SensorsEventParams()
                        )
                    }, HttpErrorToastHandler(this))
            )
        }
    }

    override fun onStart() {
        super.onStart()
        // The dialog and its window can be null here, and then the call is skipped. Otherwise the
        // window is stretched to full width, and its height wraps the content.
        dialog?.window?.let { window ->
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
    }

    override fun readArguments(arguments: Bundle?) {
        super.readArguments(arguments)
        // When the flag is missing, getBoolean returns false, which selects the second-day labels.
        forFirstTime = getArguments()?.getBoolean(ARGUMENTS_FOR_FIRST_TIME) ?: false
        // 显示选项
        mDisplayOptions = DisplayImageOptions.Builder().also { builder ->
            builder.displayer(
                RoundedBitmapDisplayer(resources.getDimensionPixelSize(R.dimen.profile_list_item_top_avatar_size) / 2)
            )
            builder.showImageForEmptyUri(R.drawable.ic_placeholder_avatar_default)
            builder.showImageOnFail(R.drawable.ic_placeholder_avatar_default)
            builder.cacheInMemory(true)
            builder.cacheOnDisk(true)
        }.build()
        // Holds the same page, content and type fields as the click event built in
        // onCreateContent, without element_content.
        val sensorsParams = HashMap<String, Any>()
        sensorsParams["page_name"] = "队长通知"
        sensorsParams["content"] = "立即查看"
        sensorsParams["type"] = if (forFirstTime) "首日引导" else "次日引导"
        SensorsAnalytics.getInstance().trackEvent("PopupView", sensorsParams)
    }

    override fun onCreateContent(savedInstanceState: Bundle?) {
        // Views
        mHintView = findView(R.id.hint)
        mAvatarView = findView(R.id.avatar)
        mRecyclerView = findView(R.id.recycler_view)
        mActionView = findView(R.id.action)
        mCloseView = findView(R.id.close)
        // Load Data
        mHintView?.text = arguments?.getString(ARGUMENTS_HINT)
        // View binding and set listeners
        mRecyclerView?.setHasFixedSize(true)
        mActionView?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(viewId: Int, view: View?) {
                mActionTaken = false
                dismissAllowingStateLoss()
                // The dialog is dismissed before the browser screen opens on the URL from
                // recommendUrl.
                BrowserFragment.newInstance(recommendUrl(), "新手推荐").show()

                val sensorsParams = HashMap<String, Any>()
                sensorsParams["page_name"] = "队长通知"
                sensorsParams["content"] = "立即查看"
                sensorsParams["type"] = if (forFirstTime) "首日引导" else "次日引导"
                sensorsParams["element_content"] = "立即查看"
                SensorsAnalytics.getInstance().trackEvent("PopupClick", sensorsParams)
            }
        })
        mCloseView?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(viewId: Int, view: View?) {
                // Only closes the dialog. The first-day work in onDismiss still runs afterwards.
                dismissAllowingStateLoss()
            }
        })
    }

    // region Data

    private fun fetchAvatarUrl(): Observable<String?> {
        // Runs the request on the io scheduler and maps the board to the first captain's avatar. A
        // null board, null captains or an empty list all give a null URL instead of an error.
        return Mentorboardv1NetManager.getInstance()
            .createService(OPENBOARDApi::class.java)
            .getFlashCaptain()
            .subscribeOn(Schedulers.io())
            .map(Func1<CaptainBoard?, String?> { it?.captains?.firstOrNull()?.captainAvatar })
    }

    private fun fetchGuideList(): Observable<List<RecommendTopic>> {
        // Location comes first, and flatMap starts one topic request per location emission. Each
        // request gets the pair's two values, either of which may be null. An error in the
        // location step skips the request and reaches the error handler in onResume.
        return GKLocationHelper
            .retrieveLatLng()
            .flatMap(Func1<Pair<String?, String?>, Observable<List<RecommendTopic>>> {
                RetrofitClient.getInstance()
                    .createService(TopicApi::class.java)
                    .getNewbieTopicsRecommend(null, it.first, it.second)
                    .subscribeOn(Schedulers.io())
            })
    }

    // endregion

    // region Util

    private fun host(): String {
        // Only the exact value "apis-fd" selects the first host. Any other value, null included,
        // falls to the else branch.
        return when (AuthConfig.getAuthValue()) {
            "apis-fd" -> {
                "portal.example"
            }
            else -> {
                "portal-staging.example"
            }
        }
    }

    /**
     * Builds an https URL from the chosen host and a fixed path.
     */
    private fun recommendUrl(): String = "https://${host()}/chat/webview/recommend_topics"

    // endregion

}
