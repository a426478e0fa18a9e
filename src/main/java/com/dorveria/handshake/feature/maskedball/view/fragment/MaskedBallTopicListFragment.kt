/*
 * Lists a room's topic questions and, for users with edit permission, lets them reorder the
 * questions by drag and switch the room's question feature on or off. A refresh loads a
 * QuestionSet through the room question API into a TopicQuestionHolder. refreshViews then updates
 * the bottom switch, the drag helper and the adapter. The end of a drag posts the unused question
 * ids, and a switch change posts an open status; on failure the holder or the switch is set back.
 * The holder and the inherited hasMore flag, used here as "last refresh succeeded", go into the
 * state bundle as JSON and a boolean so that a recreated fragment keeps them.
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
import com.dorveria.handshake.net.model.HttpErrorToastHandler
import com.dorveria.handshake.common.DebugLog
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction
import com.dorveria.handshake.common.view.fragment.FDSwipeRefreshListFragment
import com.dorveria.handshake.feature.maskedball.model.datahelper.TopicQuestionHolder
import com.dorveria.handshake.feature.maskedball.view.adapter.GroupChatTopicAdapter
import com.dorveria.handshake.feature.maskedball.view.helper.DragItemCallback
import com.dorveria.handshake.network4.RetrofitClient
import com.dorveria.handshake.api2.RoomQuestionApi
import com.dorveria.handshake.model4.IdListRequest2
import com.dorveria.handshake.model4.OkFlag
import com.dorveria.handshake.model4.OpenStatus
import com.dorveria.handshake.model4.QuestionSet
import rx.Observable
import rx.schedulers.Schedulers
import java.util.concurrent.TimeUnit

class MaskedBallTopicListFragment : FDSwipeRefreshListFragment<GroupChatTopicAdapter>(),
    CompoundButton.OnCheckedChangeListener, DragItemCallback.DragEndListener {
    /**
     * Read from the "room_id_key" argument; when it is null or empty, every refresh fails without
     * a network call.
     */
    private var roomId: String? = null

    private var checkBoxContainer: ConstraintLayout? = null
    private var statusText: TextView? = null
    /**
     * Comes from the arguments and defaults to false. It alone decides whether the bottom switch
     * shows; together with a non-random list, it decides whether dragging is enabled.
     */
    private var editPermissionGranted: Boolean = false
    private var checkBox: AppCompatCheckBox? = null
    private var dataHelper: TopicQuestionHolder? = null
    private var touchHelper: ItemTouchHelper? = null
    /**
     * Parsed from a JSON argument. It stays null when the argument is absent or fails to parse,
     * and the tracker's topic fields are then null.
     */
    private var sensorsTopic: SensorsTopicLite? = null

    /**
     * Subclass that captures SensorsTopicLite as a Gson type, so the argument JSON can be
     * deserialized.
     */
    private class TopicListTypeToken : TypeToken<SensorsTopicLite>()

    /**
     * The holder is written only when present, and hasMore only when non-null. A restore therefore
     * reads any missing key as a null holder or as false.
     */
    override fun onSaveState(outState: Bundle?) {
        super.onSaveState(outState)
        outState?.let {
            dataHelper?.let { holder ->
                it.putString("data-helper", Gson().toJson(holder))
            }
            hasMore?.let { success ->
                it.putBoolean("refresh-data-successfully-for-last-time", success)
            }
        }
    }

    /**
     * Runs before the views exist. The holder must be ready here because setupCloseButton builds
     * the adapter over its wrappers, and the tracking call at the end reads sensorsTopic, which is
     * parsed just before it.
     */
    override fun onReadArguments(savedInstanceState: Bundle?) {
        super.onReadArguments(savedInstanceState)
        setRefreshMode("refresh")
        roomId = getArguments()?.getString("room_id_key")
        editPermissionGranted = getArguments()?.getBoolean("edit_permission_granted_key")?:false
        arguments?.getString("sensors_topic_lite")?.let { json ->
            try {
                sensorsTopic =
                    Gson().fromJson<SensorsTopicLite>(json, TopicListTypeToken().type)
            } catch (e: Exception) {
                DebugLog.error("GroupChatTopicListFragment", e.message)
            }
        }
        // Gson returns null for a missing "data-helper" string, and the check below replaces that
        // with an empty holder. hasMore becomes false when its key is absent, so onResume loads
        // again.
        savedInstanceState?.let {
            dataHelper = Gson().fromJson(
                it.getString("data-helper"),
                TopicQuestionHolder::class.java
            )
            hasMore = it.getBoolean("refresh-data-successfully-for-last-time")
        }
        if (dataHelper == null) {
            dataHelper = TopicQuestionHolder()
        }
        setupPlaceholderClicks()
    }

    /**
     * Builds the list adapter over the holder's wrappers, so later changes to the holder appear
     * after notifyDataSetChanged.
     */
    override fun setupCloseButton(): GroupChatTopicAdapter {
        return GroupChatTopicAdapter(dataHelper?.wrappers)
    }

    override fun onInitViews(savedInstanceState: Bundle?) {
        super.onInitViews(savedInstanceState)

        checkBox = findViewById(R.id.room_question_switcher) as AppCompatCheckBox?
        checkBoxContainer = findViewById(R.id.cl_bottom_container) as ConstraintLayout?
        statusText = findViewById(R.id.tv_status) as TextView?

        recyclerView?.let { listView ->
            val divider = ContextCompat.getDrawable(listView.context!!, R.drawable.divider_grey)
            // No divider decoration is added if the drawable cannot be loaded.
            divider?.let {
                val decoration = DividerItemDecoration(
                    listView.context,
                    DividerItemDecoration.VERTICAL
                )
                decoration.setDrawable(it)
                listView.addItemDecoration(decoration)
            }
        }
    }

    override fun isRefreshOnStart(): Boolean {
        return true
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_masked_ball_topic_list
    }

    /**
     * hasMore becomes false on any error and true only on completion; stopLoading runs either way
     * once the stream ends.
     */
    override fun onRefresh() {
        addSubscription(
            bindToLifecycle(requestTopics(roomId))
                .doOnError { hasMore = false }
                .doOnCompleted { hasMore = true }
                .doAfterTerminate { stopLoading() }
                .subscribe({ questionSet: QuestionSet? ->
                    dataHelper?.questionList = questionSet
                    // Reached only on success, so the holder already has the new QuestionSet when
                    // the views redraw.
                    refreshViews()
                }, HttpErrorToastHandler(this))
        )
    }

    /**
     * A null or empty roomId gives an immediate NullPointerException error. That error reaches the
     * toast handler and marks the refresh as failed.
     */
    private fun requestTopics(roomId: String?): Observable<QuestionSet> {
        val observable: Observable<QuestionSet>
        if (!roomId.isNullOrEmpty()) {
            observable = RetrofitClient.getInstance().create(RoomQuestionApi::class.java)
                .getRoomQuestions(null, roomId)
                .subscribeOn(Schedulers.io())
        } else {
            observable = Observable.error(NullPointerException())
        }
        return observable
    }

    /**
     * Called by DragItemCallback when a drag finishes, and nothing is sent unless the holder
     * reports changed questions. Example: with three wrappers where only the second has used set
     * to false, only that question's id is submitted.
     */
    override fun onDragEnd() {
        dataHelper?.let { helper ->
            if (helper.hasChangedQuestions()) {
                val unusedIds = mutableListOf<String>()
                helper.wrappers?.forEach {
                    if (!it.used) {
                        unusedIds.add(it.question.id)
                    }
                }
                submitTopics(unusedIds)
            }
        }
    }

    /**
     * The switch stays disabled until the request ends, so a second toggle cannot start while one
     * is still pending.
     */
    @SensorsDataInstrumented
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        buttonView?.isEnabled = false
        updateJoinState(isChecked)
        SensorsDataAutoTrackHelper.trackViewOnClick(buttonView)
    }

    /**
     * Loads again 300 ms after resume when the last refresh failed or never ran, that is when
     * hasMore is false or null; timer errors are ignored.
     */
    override fun onResume() {
        super.onResume()
        if (hasMore != true) {
            addSubscription(
                bindToLifecycle(
                    Observable.timer(300, TimeUnit.MILLISECONDS)
                ).subscribe({
                    refreshData()
                }, IgnoreThrowableAction())
            )
        }
    }

    /**
     * selectable follows the same rule as the drag helper: edit permission plus a list that is not
     * random.
     */
    private fun updateAdapter() {
        adapter?.selectable = onPostSetup()
        adapter?.notifyDataSetChanged()
    }

    /**
     * The order is bottom switch, then drag helper, then adapter, and all three read the question
     * list that was just set.
     */
    private fun refreshViews() {
        onLoadingChanged()
        attachSwipeHelper(onPostSetup())
        updateAdapter()
    }

    /**
     * Syncs the bottom switch area with the holder. It is also called to set the switch back after
     * a failed toggle.
     */
    private fun onLoadingChanged() {
        if (editPermissionGranted) {
            checkBoxContainer?.visibility = View.VISIBLE
            // The status text shows only for a random list, which is also the case where dragging
            // is off.
            statusText?.visibility = if (dataHelper?.questionList?.isRandomQuestion == true) {
                View.VISIBLE
            } else {
                View.GONE
            }
            checkBox?.let {
                // The listener is removed while isChecked is set, so restoring the state does not
                // fire onCheckedChanged and send another request.
                it.setOnCheckedChangeListener(null)
                it.isChecked = dataHelper?.isQuestionListEnabled() ?: false
                it.setOnCheckedChangeListener(this)
            }
        } else {
            checkBoxContainer?.visibility = View.GONE
        }
    }

    /**
     * The holder changes only after the server accepts. On error the switch is reset from the
     * unchanged holder, and in every case the switch is enabled again.
     */
    private fun updateJoinState(join: Boolean) {
        val status = OpenStatus()
        status.setOpened(join)
        addSubscription(
            bindToLifecycle(createJoinRequest(status))
                .doOnError { onLoadingChanged() }
                .doAfterTerminate { checkBox?.isEnabled = true }
                .subscribe({
                    dataHelper?.setQuestionListEnabled(join)
                }, HttpErrorToastHandler(this))
        )
    }

    private fun createJoinRequest(status: OpenStatus): Observable<OkFlag> {
        return RetrofitClient.getInstance().create(RoomQuestionApi::class.java)
            .closeQuestion(null, roomId, status)
            .subscribeOn(Schedulers.io())
    }

    /**
     * On failure the holder's questions are reset and the list is redrawn. On success the current
     * unused set is saved as the new baseline for hasChangedQuestions.
     */
    private fun submitTopics(unUsedIds: List<String>) {
        startLoadingWithIndicator()
        val request = IdListRequest2()
        request.setIds(unUsedIds)
        addSubscription(
            bindToLifecycle(createSubmitRequest(request))
                .doAfterTerminate { stopLoading() }
                .doOnError { dataHelper?.resetQuestions();updateAdapter() }
                .subscribe({
                    dataHelper?.saveUnusedQuestions()
                }, HttpErrorToastHandler(this))
        )
    }

    private fun createSubmitRequest(request: IdListRequest2): Observable<OkFlag> {
        return RetrofitClient.getInstance().create(RoomQuestionApi::class.java)
            .updateRoomQuestions(null, roomId, request)
            .subscribeOn(Schedulers.io())
    }

    /**
     * One ItemTouchHelper is created lazily and reused. Attaching it to null detaches it when
     * editing is not allowed.
     */
    private fun attachSwipeHelper(attach: Boolean) {
        if (attach) {
            if (touchHelper == null) {
                touchHelper = ItemTouchHelper(DragItemCallback(this))
            }
            recyclerView?.let { recyclerView ->
                touchHelper?.let { helper ->
                    helper.attachToRecyclerView(recyclerView)
                }
            }
        } else {
            touchHelper?.attachToRecyclerView(null)
        }
    }

    /**
     * True only with edit permission and a loaded list whose isRandomQuestion is false; a missing
     * list gives false.
     */
    private fun onPostSetup(): Boolean {
        return editPermissionGranted && dataHelper?.questionList?.isRandomQuestion == false
    }

    /**
     * 埋点相关
     */
    private fun setupPlaceholderClicks() {
        // The page name is fixed. The topic fields come from sensorsTopic and are null when no
        // topic was passed; track then sends the event.
        tracker.pageName = "话题列表"
        tracker.topicId = sensorsTopic?.topicId
        tracker.topicName = sensorsTopic?.topicName
        tracker.startTime = sensorsTopic?.startTime
        tracker.track()
    }

    companion object Factory {
        /**
         * The topic is stored as JSON, and only when non-null. onReadArguments reads all three
         * values back under the same keys.
         */
        fun newInstance(
            roomId: String,
            sensorsTopicLite: SensorsTopicLite?,
            editPermissionGranted: Boolean
        ): MaskedBallTopicListFragment {
            val fragment = MaskedBallTopicListFragment()
            val arguments = Bundle()
            arguments.putString("room_id_key", roomId)
            arguments.putBoolean("edit_permission_granted_key", editPermissionGranted)
            if (sensorsTopicLite != null) {
                arguments.putString("sensors_topic_lite", Gson().toJson(sensorsTopicLite))
            }
            fragment.arguments = arguments
            return fragment
        }

    }
}
