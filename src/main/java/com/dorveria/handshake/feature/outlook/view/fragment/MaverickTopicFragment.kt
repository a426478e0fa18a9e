/*
 * A swipe-refresh list screen loads a room summary, keeps it in a data helper and shows a sign-up
 * group once the summary has a topic id and the adapter is expanded. onReadArguments must run
 * first. It restores the helper from saved JSON or creates a new one, registers ApplyTopicHelper
 * as a lifecycle observer and creates the JS interface that the adapter and refresh code use.
 * onInitViews wires the buttons and layout callback, and it renders at once if an earlier fetch
 * succeeded. Otherwise onResume triggers onRefresh, which stores the fetched summary and redraws
 * the list and the sign-up views. The retrieveSuccess flag, shared through the helper, decides
 * whether a resume refetches.
 */
package com.dorveria.handshake.feature.outlook.view.fragment

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import com.google.gson.Gson
import com.dorveria.handshake.R
import com.dorveria.handshake.common.BackPressHandler
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.view.fragment.FDSwipeRefreshListFragment
import com.dorveria.handshake.feature.maskedball.controller.helper.TopicGroupJsInterface
import com.dorveria.handshake.feature.maskedball.model.event.CountEvent
import com.dorveria.handshake.feature.maskedball.view.helper.ApplyTopicHelper
import com.dorveria.handshake.feature.outlook.retrieveRoomSummary
import com.dorveria.handshake.feature.outlook.view.DividerDecoration
import com.dorveria.handshake.feature.outlook.view.OutlookResultLayout
import com.dorveria.handshake.feature.outlook.view.adapter.OutlookSummaryAdapter
import com.dorveria.handshake.feature.outlook.view.model.OutlookTopicCard as MaverickTopicDataHelper
import com.dorveria.handshake.net.model.HttpErrorToastHandler
import com.dorveria.handshake.analytics.bundle.SensorsBundles as FragmentArguments
import com.dorveria.handshake.resource.holder.ResIdHolder
import com.dorveria.handshake.model5.TopicInfo
import rx.functions.Action0
import rx.functions.Action1

class MaverickTopicFragment : FDSwipeRefreshListFragment<OutlookSummaryAdapter>(), BackPressHandler,
    OutlookResultLayout.ResultCallback {

    /**
     * These views are nullable because findViewById may find nothing in the layout.
     */
    private var actionButton: TextView? = null
    private var signUpButton: TextView? = null
    private var signUpGroup: Group? = null

    private var loading: Boolean = false
    /**
     * Assigned in onReadArguments, and reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var dataHelper: MaverickTopicDataHelper
    private lateinit var chatNewsJsInterfaceHelper: TopicGroupJsInterface

    /**
     * The start button only posts a ResIdHolder event on RxBus.
     */
    private fun onStartClicked() {
        onPostSetup()
    }

    private fun updateSignUpView() {
        signUpButton?.let {
            it.text = "立即报名"
        }
        signUpGroup?.let {
            // A null or empty topic id gives GONE, and so does an adapter whose expanded is false
            // or null. An id such as "42" with expanded true gives VISIBLE.
            it.visibility = if (setupPlaceholderClicks()) View.VISIBLE else View.GONE
        }
    }

    private fun updateViews() {
        updateSignUpView()
    }

    /**
     * The safe cast skips the refresh when there is no adapter or it has another type.
     */
    private fun refreshList() {
        (recyclerView?.adapter as? OutlookSummaryAdapter)?.refreshItems()
    }

    /**
     * The list is refreshed before the views, so the sign-up visibility reads the adapter's
     * current state.
     */
    private fun refreshAll() {
        refreshList()
        updateViews()
    }

    private fun onPostSetup() {
        RxBus.post(ResIdHolder())
    }

    private fun setupPlaceholderClicks(): Boolean {
        return !dataHelper.topic?.id.isNullOrEmpty() && adapter?.expanded == true
    }

    /**
     * Binds the sign-up button so that each click posts a CountEvent built from hashId.
     */
    private fun onLoadingChanged() {
        signUpButton = findViewById(R.id.text_view_sign_up)
        signUpButton?.let {
            it.setOnClickListener(object : GKOnClickListener() {
                override fun onViewClicked(viewId: Int, clickedView: View?) {
                    RxBus.post(CountEvent(hashId))
                }
            })
        }
    }

    private fun bindViews() {
        signUpGroup = findViewById(R.id.group_sign_up)
        // The group is looked up before the buttons are bound, and updateSignUpView later reads
        // it.
        bindStartButton()
        onLoadingChanged()
    }

    private fun bindStartButton() {
        actionButton = findViewById(R.id.text_view_start)
        actionButton?.let {
            it.setOnClickListener(object : GKOnClickListener() {
                override fun onViewClicked(viewId: Int, clickedView: View?) {
                    onStartClicked()
                }
            })
        }
    }

    /**
     * OutlookResultLayout calls this when its result is ready, so the sign-up visibility can
     * follow the adapter's expanded state.
     */
    override fun onResultReady() {
        updateViews()
    }

    override fun onBackPressed(): Boolean {
        // Pops a single back-stack entry and returns true to consume the back press.
        popBackStackCount(1)
        return true
    }

    override fun onResume() {
        super.onResume()
        // != true matches both null and false, so a screen that has never loaded, or whose last
        // load failed, refetches on each resume.
        if (dataHelper.retrieveSuccess != true) {
            refreshData()
        }
    }

    override fun onRefresh() {
        // The success flag is set on completion or on error. The spinner stops after either one.
        // Each emitted summary is stored and rendered, and errors are shown as toasts by
        // HttpErrorToastHandler.
        val subscription = bindToLifecycle(retrieveRoomSummary())
            .doOnCompleted(object : Action0 {
                override fun call() {
                    // Completion counts as success even if no summary was emitted.
                    dataHelper.retrieveSuccess = true
                }
            })
            .doOnError(object : Action1<Throwable> {
                override fun call(e: Throwable?) {
                    dataHelper.retrieveSuccess = false
                }
            })
            .doAfterTerminate(object : Action0 {
                override fun call() {
                    loading = false
                    stopLoading()
                }
            })
            .subscribe(object : Action1<TopicInfo> {
                override fun call(summary: TopicInfo?) {
                    dataHelper.topic = summary
                    // Starts listening on the summary's latest application id, which is null when
                    // the summary is null.
                    chatNewsJsInterfaceHelper.listenRoom(summary?.latestApplicationId)
                    refreshAll()
                }
            }, HttpErrorToastHandler(this))
        addSubscription(subscription)
    }

    override fun onInitViews(savedInstanceState: Bundle?) {
        super.onInitViews(savedInstanceState)

        (recyclerView as? OutlookResultLayout)?.callback = this
        recyclerView?.addItemDecoration(DividerDecoration(
            resources.getDimensionPixelOffset(R.dimen.space_15),
            ContextCompat.getColor(requireContext(), R.color.color_22202E_4D)))

        bindViews()

        // A restored helper with a successful fetch renders at once, and onResume then skips the
        // refetch.
        if (dataHelper.retrieveSuccess == true) {
            refreshAll()
        }
    }

    override fun setupCloseButton(): OutlookSummaryAdapter {
        // The adapter gets the same helper instance, so it sees the topic assigned in onRefresh.
        return OutlookSummaryAdapter(dataHelper, chatNewsJsInterfaceHelper, SA_APP_VIEW_SCREEN_HELPER)
    }

    override fun onSaveState(outState: Bundle?) {
        super.onSaveState(outState)
        outState?.let {
            val gson = Gson()
            // The whole helper, including topic and retrieveSuccess, is saved as JSON so it
            // survives recreation.
            it.putString(DATA_HELPER_SKEY, gson.toJson(dataHelper))
        }
    }

    override fun onReadArguments(savedInstanceState: Bundle?) {
        super.onReadArguments(savedInstanceState)

        setRefreshMode("refresh")

        savedInstanceState?.let {
            val dataHelperJson = it.getString(DATA_HELPER_SKEY)
            if (dataHelperJson != null) {
                val gson = Gson()
                dataHelper = gson.fromJson(dataHelperJson, MaverickTopicDataHelper::class.java)
            }
        }
        // This covers both a missing saved state and a bundle without the key.
        if (!this::dataHelper.isInitialized) {
            dataHelper = MaverickTopicDataHelper()
        }
        // The observer is bound to the helper instance chosen above.
        lifecycle.addObserver(ApplyTopicHelper(dataHelper))

        chatNewsJsInterfaceHelper = TopicGroupJsInterface(this)
    }

    override fun getLayoutId(): Int = R.layout.fragment_maverick_topic

    override fun shouldShowCloseButton(): Boolean {
        return false
    }

    companion object {
        private const val DATA_HELPER_SKEY = "data-helper"

        /**
         * Every parameter is optional, and the two unused argument slots are passed as null.
         */
        fun newInstance(entrance: String? = null, traceHashId: String? = null, listSourceId: String? = null): MaverickTopicFragment {
            return MaverickTopicFragment().apply {
                arguments = FragmentArguments.buildFrom(entrance, traceHashId, null, null, listSourceId, null)
            }
        }
    }
}
