/*
 * Shows a room's topic list in a swipe-refresh list and, when the caller granted edit permission,
 * lets the user select all topics and drag list items. Topics are fetched on the IO scheduler with
 * the subscription bound to the fragment lifecycle. Each result is stored in the shared data
 * helper, and refreshAll then syncs the edit controls, the drag helper and the adapter from it.
 * Drag end and the select-all checkbox each send a request, then update or roll back the helper's
 * selection from the reply. The helper and the last refresh outcome go into the saved-state bundle
 * as JSON and are read back in readArguments, which also sets up page tracking.
 */
package com.dorveria.handshake.feature.maskedball.view.fragment

import android.os.Bundle
import android.view.View
import android.widget.CompoundButton
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.ItemTouchHelper
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import com.dorveria.handshake.R
import com.dorveria.handshake.api.ApiManager
import com.dorveria.handshake.api.model.EditableRequest
import com.dorveria.handshake.api.model.ReportResult
import com.dorveria.handshake.api.model.TopicIdsRequest
import com.dorveria.handshake.api.model.TopicList
import com.dorveria.handshake.api.service.MentorFlashTalkApi
import com.dorveria.handshake.module.base.helper.ErrorHandler2
import com.dorveria.handshake.common.Logger
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction as ErrorAction
import com.dorveria.handshake.common.view.fragment.FDSwipeRefreshListFragment
import com.dorveria.handshake.feature.maskedball.model.datahelper.TopicQuestionHolder as GroupChatDataHelper
import com.dorveria.handshake.feature.maskedball.view.adapter.GroupChatTopicAdapter
import com.dorveria.handshake.feature.maskedball.view.helper.DragItemCallback
import rx.functions.Action0
import rx.functions.Action1
import rx.schedulers.Schedulers
import java.util.concurrent.TimeUnit

class GroupChatTopicListFragment : FDSwipeRefreshListFragment<GroupChatTopicAdapter>(), CompoundButton.OnCheckedChangeListener, DragItemCallback.DragEndListener {

    /**
     * Captures TopicLite as a Type for Gson when readArguments parses the tracking argument.
     */
    internal class TopicTypeToken : TypeToken<TopicLite>()

    private var roomId: String? = null

    private var editPermissionGranted: Boolean = false

    private var topicLite: TopicLite? = null

    /**
     * Holds the topic list and per-item selection. It is created or restored in readArguments and
     * serialized in saveState, so its content survives recreation.
     */
    private var dataHelper: GroupChatDataHelper? = null

    private var checkBox: AppCompatCheckBox? = null

    private var container: ConstraintLayout? = null

    private var tipView: TextView? = null

    /**
     * Created lazily on first enable and reused. When selection is not allowed it is detached, not
     * cleared.
     */
    private var touchHelper: ItemTouchHelper? = null

    override fun getLayoutId(): Int
            = R.layout.fragment_group_chat_topic_list

    /**
     * Loading starts from onResume instead, after a short delay, and only while no refresh has
     * succeeded.
     */
    override fun isRefreshOnStart(): Boolean
            = false

    private fun requestTopics(roomId: String?): rx.Observable<TopicList> {
        // A null or empty room id yields an error stream without calling the API, so loadData
        // records a failed refresh and hands the error to ErrorHandler2.
        if (roomId == null || roomId.isEmpty()) {
            return rx.Observable.error(NullPointerException())
        }
        return ApiManager
                .client
                .createService(MentorFlashTalkApi::class.java)
                .listTopics(null, roomId)
                .subscribeOn(Schedulers.io())
    }

    private fun setTouchHelperEnabled(enabled: Boolean) {
        if (enabled) {
            if (touchHelper == null) {
                // The callback reports drag end back to this fragment through onDragEnd.
                touchHelper = ItemTouchHelper(DragItemCallback(this))
            }
            if (recyclerView != null) {
                touchHelper?.attachToRecyclerView(recyclerView)
            }
        } else {
            // Passing null detaches the helper from its current RecyclerView, which turns dragging
            // off.
            touchHelper?.attachToRecyclerView(null)
        }
    }

    private fun requestSetEditable(request: EditableRequest): rx.Observable<ReportResult> {
        return ApiManager
                .client
                .createService(MentorFlashTalkApi::class.java)
                .updateTopicsEditable(null, roomId, request)
                .subscribeOn(Schedulers.io())
    }

    private fun requestSendTopics(request: TopicIdsRequest): rx.Observable<ReportResult> {
        return ApiManager
                .client
                .createService(MentorFlashTalkApi::class.java)
                .submitTopics(null, roomId, request)
                .subscribeOn(Schedulers.io())
    }

    @SensorsDataInstrumented
    override fun onCheckedChanged(checkBox: CompoundButton?, boolean: Boolean) {

        // Stays disabled until the request terminates so repeated taps cannot queue several
        // editable requests; changeTopicSelection re-enables it.
        checkBox?.setEnabled(false)
        changeTopicSelection(boolean)

        SensorsDataAutoTrackHelper.trackViewOnClick(checkBox)
    }

    private fun changeTopicSelection(selected: Boolean) {
        val request = EditableRequest()
        request.setEditable(selected)
        // On success every item takes the new selected state. On failure refreshEditControls
        // resets the checkbox to the helper's current isAllSelected, undoing the tap without
        // firing this listener again.
        addSubscription(bindLifecycle(requestSetEditable(request))
                .doOnError { refreshEditControls() }
                .doAfterTerminate(Action0 { checkBox?.setEnabled(true) })
                .subscribe(Action1 {
                    dataHelper?.setAllSelected(selected)
                    refreshAdapter()
                }, ErrorHandler2(this)))
    }

    override fun onDragEnd() {
        // Nothing is sent when no item is selected.
        if (dataHelper == null || !dataHelper!!.hasSelection) {
            return
        }

        // Collects the ids of unselected items in list order, for example items A (selected), B
        // and C give [B, C]. A null item list sends an empty list.
        val topicIds = arrayListOf<String>()
        dataHelper?.apply {
            for (wrapper in this.items ?: emptyList()) {
                if (!wrapper.selected) {
                    topicIds.add(wrapper.topic.id)
                }
            }
        }

        sendTopics(topicIds)
    }

    private fun sendTopics(topicIds: List<String>) {
        showLoading()
        val request = TopicIdsRequest()
        request.setTopicIds(topicIds)
        addSubscription(bindLifecycle(requestSendTopics(request))
                .doAfterTerminate(Action0 { hideLoading() })
                .doOnError {
                    // Failure rolls the helper back to its last saved selection and redraws.
                    // Success makes the current selection the new saved one.
                    this.dataHelper?.restoreSelection()
                    refreshAdapter()
                }
                .subscribe(Action1 { dataHelper?.saveSelection() }, ErrorHandler2(this)))
    }

    override fun loadData() {
        addSubscription(bindLifecycle(requestTopics(roomId))
                .doOnError { updateRefreshResult(false) } // 如果 API 失败
                .doOnCompleted(Action0 { updateRefreshResult(true) }) // 如果 API 成功
                .doAfterTerminate(Action0 { hideLoading() })
                .subscribe(Action1 {
                    // The new list replaces the helper's data, then the edit controls, drag state
                    // and adapter are all rebuilt from it.
                    dataHelper?.topicList = it
                    refreshAll()
                }, ErrorHandler2(this)))
    }

    private fun setupTrackingPage() {
        screenViewHelper.apply {
            pageTitle = "话题列表"
            topicId = topicLite?.id
            topicName = topicLite?.name
            topicType = topicLite?.type
        }.trackScreenView()
    }

    private fun refreshEditControls() {
        if (editPermissionGranted) {
            container?.visibility = View.VISIBLE
            // The tip shows only when the list reports canEdit as true; a null list or flag hides
            // it.
            tipView?.visibility = if (dataHelper?.topicList?.canEdit == true) View.VISIBLE else View.GONE
            checkBox?.apply {
                // The listener is removed while isChecked is set so the programmatic change does
                // not send an editable request.
                setOnCheckedChangeListener(null)
                isChecked = dataHelper?.isAllSelected ?: false
                setOnCheckedChangeListener(this@GroupChatTopicListFragment)
            }
        } else {
            container?.visibility = View.GONE
        }
    }

    private fun refreshAdapter() {
        // Adapter edit mode follows the same rule as dragging.
        adapter?.isEditable = isSelectionAllowed()
        adapter?.notifyDataSetChanged()
    }

    private fun refreshAll() {
        refreshEditControls()
        setTouchHelperEnabled(isSelectionAllowed())
        refreshAdapter()
    }

    override fun bindViews(bundle: Bundle?) {
        super.bindViews(bundle)

        checkBox = findView(R.id.chk_all_select) as AppCompatCheckBox?
        container = findView(R.id.cl_mb_topic_list_container) as ConstraintLayout?
        tipView = findView(R.id.tv_mb_topic_list_tip) as TextView?

        if (recyclerView != null) {
            // The divider is added only if the drawable resolves; otherwise the list gets no
            // decoration.
            ContextCompat.getDrawable(recyclerView!!.context!!, R.drawable.background_divider)?.let {
                val divider = DividerItemDecoration(recyclerView!!.context, DividerItemDecoration.VERTICAL)
                divider.setDrawable(it)
                recyclerView!!.addItemDecoration(divider)
            }
        }

    }

    override fun readArguments(bundle: Bundle?) {
        super.readArguments(bundle)

        // 设置刷新模式
        setRefreshMode("refresh")

        roomId = arguments?.getString(ROOM_ID_KEY)
        editPermissionGranted = arguments?.getBoolean(EDIT_PERMISSION_GRANTED_KEY) ?: false

        if (arguments != null) {
            var value = arguments!!.getString("sensors_topic_lite")
            if (value != null) {
                try {
                    // Malformed JSON is logged and leaves topicLite null, so the tracked topic
                    // fields are null.
                    topicLite = Gson().fromJson(value, TopicTypeToken().type)
                } catch (e: Exception) {
                    Logger.logError("GroupChatTopicListFragment", e.message)
                }

            }
        }

        if (bundle != null) {
            // A bundle without this key gives Gson a null string, which returns null and falls
            // through to a fresh helper below. A missing refresh flag reads as false.
            dataHelper = Gson().fromJson<GroupChatDataHelper>(bundle.getString("data-helper"), GroupChatDataHelper::class.java)
            updateRefreshResult(bundle.getBoolean("refresh-data-successfully-for-last-time"))
        }

        if (dataHelper == null) {
            dataHelper = GroupChatDataHelper()
        }

        // Runs after topicLite is parsed so the tracked page carries its id, name and type.
        setupTrackingPage()
    }

    override fun saveState(bundle: Bundle?) {
        super.saveState(bundle)
        if (bundle != null) {
            if (null != dataHelper) {
                bundle.putString("data-helper", Gson().toJson(dataHelper!!))
            }
            // Written only once a refresh outcome exists.
            if (null != refreshSucceeded) {
                bundle.putBoolean("refresh-data-successfully-for-last-time", refreshSucceeded!!)
            }
        }
    }

    override fun onResume() {
        super.onResume()

        // Reloads after a 300 ms lifecycle-bound timer whenever the last refresh has not succeeded
        // (null or false), which includes the first resume.
        if (refreshSucceeded != true) {
            addSubscription(bindLifecycle(rx.Observable.timer(300, TimeUnit.MILLISECONDS))
                    .subscribe(Action1 { loadServerData() }, ErrorAction()))
        }
    }

    override fun createAdapter(): GroupChatTopicAdapter {
        return GroupChatTopicAdapter(dataHelper?.items)
    }

    private fun isSelectionAllowed(): Boolean {
        // True only with edit permission and a loaded list whose canEdit is exactly false. A null
        // list or flag gives false, which leaves dragging and adapter edit mode off.
        return editPermissionGranted && dataHelper?.topicList?.canEdit == false
    }

    companion object {

        /**
         * Room id and permission go in as plain arguments. topicLite is stored as JSON, and only
         * when non-null, under the key readArguments parses.
         */
        fun newInstance(
                roomId: String,
                topicLite: TopicLite?,
                editPermissionGranted: Boolean): GroupChatTopicListFragment {
            val fragment = GroupChatTopicListFragment()
            val args = Bundle()

            args.putString(ROOM_ID_KEY, roomId)
            args.putBoolean(EDIT_PERMISSION_GRANTED_KEY, editPermissionGranted)

            if (topicLite != null) {
                args.putString("sensors_topic_lite", Gson().toJson(topicLite))
            }

            fragment.arguments = args

            return fragment
        }

        private const val ROOM_ID_KEY = "room_id_key"

        private const val EDIT_PERMISSION_GRANTED_KEY = "edit_permission_granted_key"
    }
}
