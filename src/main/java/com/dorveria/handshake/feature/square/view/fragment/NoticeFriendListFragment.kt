/*
 * Shows a list of friends and room members the user can pick to remind, up to 10, and returns the
 * picks to the page that opened it. onReadArguments sets up the model, the pager and the starting
 * selection, and onInitViews binds them to two lists and a confirm button. When the fragment is
 * shown and no load has succeeded yet, it fetches room members and the first page of relationships
 * together; scrolling to the bottom of the list fetches more pages. Selection changes arrive as
 * PublishAtMemberEvent on RxBus and update the selection list, the check marks, the selected strip
 * and the confirm label. Confirming posts AtMemberListResult over RxBus, and the state is saved as
 * Gson JSON.
 */
package com.dorveria.handshake.feature.square.view.fragment

import android.graphics.Rect
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import com.dorveria.handshake.R
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.model.Pair
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.text.PagedState
import com.dorveria.handshake.common.html.ResourceUtils
import com.dorveria.handshake.common.view.fragment.FDFragment
import com.dorveria.handshake.feature.maskedball.model.chat.MaskedBallApi
import com.dorveria.handshake.net.model.HttpErrorToastHandler
import com.dorveria.handshake.analytics.bundle.SensorsBundles
import com.dorveria.handshake.square.model.UserCard
import com.dorveria.handshake.publish.event.AtMemberListResult
import com.dorveria.handshake.publish.event.PublishAtMemberEvent
import com.dorveria.handshake.publish.state.NoticeFriendListModel
import com.dorveria.handshake.friend.switchmap.NoticeFriendAdapter
import com.dorveria.handshake.friend.switchmap.PublishAssociateAdapter
import com.dorveria.handshake.tracking.SensorsEventParams
import com.dorveria.handshake.model4.RoomMember
import com.dorveria.handshake.network5.RetrofitClient
import com.dorveria.handshake.model5.FeedbackDetail
import com.dorveria.handshake.network.api2.RelationshipListApi
import java.lang.reflect.Type
import java.util.concurrent.TimeUnit
import rx.Observable
import rx.functions.Action1
import rx.functions.Func2
import rx.schedulers.Schedulers

class NoticeFriendListFragment : FDFragment() {

    private var friendListAdapter: NoticeFriendAdapter? = null
    private var selectedFriendAdapter: PublishAssociateAdapter? = null
    /**
     * Set to true only when the combined first fetch completes and to false when it fails; while
     * it is false, each visible onResume starts another load. It is kept in the saved state.
     */
    private var refreshedSuccessfully = false

    private var dataHelper: NoticeFriendListModel? = null
    private var pagerHelper: PagedState<FeedbackDetail>? = null
    /**
     * Stops a second next-page request from starting while one is in flight; doOnTerminate clears
     * it whether the request succeeds or fails.
     */
    private var loading = false
    /**
     * Passed back unchanged inside AtMemberListResult. It is 0 when the argument is missing.
     */
    private var pageId: Int = 0

    /**
     * When null or empty, no room-member request is made and the first fetch uses only
     * relationships.
     */
    private var applicationId: String? = null

    private var contentLayout: ConstraintLayout? = null
    private var messageView: TextView? = null
    private var friendRecyclerView: RecyclerView? = null
    private var confirmView: TextView? = null
    private var selectedRecyclerView: RecyclerView? = null

    /* === 生命周期 ======================================================================================== */
    override fun getLayoutId(): Int {
        return R.layout.fragment_notice_friend_list
    }

    /**
     * Each event first goes through toggleFriendSelection. Only if that returns true is the
     * event's cancel flag written into checkState of the item at event.index, in dataList for
     * "relationship" or in memberList for "application". Any other type only refreshes the list.
     */
    override fun onInitSubscriptions() {
        // 选中成员后通知列表更新状态
        addSubscription(bindToLifecycle(RxBus.observe(PublishAtMemberEvent::class.java))
                .subscribe({ event ->
                    if (!toggleFriendSelection(event.cancel, event.publishAtMemberModel)) {
                        // Rejected toggles leave checkState and the friend list untouched. This
                        // happens when the list already holds 10, or when the friend is already
                        // selected and cancel is set.
                        return@subscribe
                    }
                    when (event.type) {
                        "relationship" -> dataHelper?.dataList?.get(event.index)
                                ?.checkState = event.cancel
                        "application" -> dataHelper?.memberList?.get(event.index)
                                ?.checkState = event.cancel
                    }
                    notifyFriendListAdapter()
                }, IgnoreThrowableAction()))
    }

    override fun onResume() {
        super.onResume()
        // Loads only while the fragment is visible; scheduleReload then skips the load if an
        // earlier one succeeded.
        if (!this.isHidden) {
            scheduleReload()
        }
    }

    override fun onSaveState(outState: Bundle) {
        super.onSaveState(outState)

        val gson = Gson()
        outState.putBoolean(
                KEY_REFRESH_DATA_SUCCESSFULLY_FOR_LAST_TIME,
                refreshedSuccessfully
        )
        // Gson serializes the whole model and pager; onReadArguments parses these strings back
        // after the fragment is recreated.
        outState.putString(KEY_DATA_HELPER, gson.toJson(dataHelper))
        outState.putString(KEY_PAGER_HELPER, gson.toJson(pagerHelper))
    }

    override fun onInitViews(savedInstanceState: Bundle?) {
        super.onInitViews(savedInstanceState)

        contentLayout = findView(R.id.contentLayout)
        messageView = findView(R.id.messageView)

        val closeView = findView<ImageView>(R.id.closeView)
        closeView.setOnClickListener(object : GKOnClickListener() {

            override fun onViewClicked(viewId: Int, view: View?) {
                goBack()
            }
        })

        confirmView = findView(R.id.confirmView)
        initConfirmView()

        selectedRecyclerView = findView(R.id.selectedRecyclerView)
        // The adapter gets the atMemberHelper from dataHelper, so dataHelper must already exist
        // (onReadArguments creates it); otherwise it receives null.
        selectedFriendAdapter = PublishAssociateAdapter(dataHelper?.atMemberHelper, tracker)
        initSelectedRecyclerView()

        friendRecyclerView = findView(R.id.friendRecyclerView)
        initFriendRecyclerView()
        setTitle("提醒谁看")
    }

    override fun onReadArguments(savedInstanceState: Bundle?) {
        super.onReadArguments(savedInstanceState)

        applicationId = arguments?.getString(KEY_APPLICATION_ID)
        pageId = arguments?.getInt(KEY_PAGE_ID) ?: 0

        // A fresh start builds an empty model and pager. A restore parses the saved JSON and falls
        // back to new objects on malformed input.
        if (savedInstanceState == null) {
            refreshedSuccessfully = false
            dataHelper = createModel()
            pagerHelper = PagedState<FeedbackDetail>()
        } else {
            val gson = Gson()
            refreshedSuccessfully = savedInstanceState.getBoolean(
                    KEY_REFRESH_DATA_SUCCESSFULLY_FOR_LAST_TIME,
                    false
            )
            try {
                dataHelper = gson.fromJson<NoticeFriendListModel>(
                        savedInstanceState.getString(KEY_DATA_HELPER),
                        getDataHelperType()
                )
            } catch (exception: JsonSyntaxException) {
            } finally {
                // Gson returns null for a missing string, so this also covers the case where
                // nothing was saved under the key.
                if (dataHelper == null) {
                    dataHelper = createModel()
                }
            }
            pagerHelper = try {
                gson.fromJson(
                        savedInstanceState.getString(KEY_PAGER_HELPER),
                        object : TypeToken<PagedState<FeedbackDetail>>() {

                        }.type
                )
            } catch (exception: JsonSyntaxException) {
                PagedState()
            }
        }

        // Replaces the selection on every call, restored or not, with the list given to
        // newInstance. A null list is stored as JSON "null" and parses back to null, which gives
        // an empty mutable list.
        dataHelper?.atMemberHelper?.apply {
            val gson = Gson()
            dataList = gson.fromJson<List<UserCard>>(
                    arguments?.getString("at_member_list"),
                    object : TypeToken<List<UserCard>>() {}.type
            )?.toMutableList() ?: mutableListOf()
        }

        // Tracks the "提醒谁看" screen once each time the arguments are read.
        trackRemindScreen()
    }

    /* === 私有方法 ======================================================================================== */

    private fun createModel(): NoticeFriendListModel {
        return NoticeFriendListModel()
    }

    private fun createAdapter(): NoticeFriendAdapter {
        return NoticeFriendAdapter(dataHelper)
    }

    private fun requestApplicationMembers(): Observable<List<RoomMember>?> {
        if (applicationId.isNullOrEmpty()) {
            // Emits a single null so that zip in fetchDataFromServer still gets one item and can
            // pair it with the relationships.
            return Observable.just(null)
        }
        return MaskedBallApi.getApplicationRoomMembers(applicationId!!)
    }

    private fun buildConfirmText(): String {
        // For example, 3 selected gives "完成(3/10)", and 0 selected or no helper gives plain "完成".
        val selectionCount = dataHelper?.atMemberHelper?.dataList?.size
        return if (selectionCount == null || selectionCount == 0) "完成"
        else "完成(" + selectionCount + "/10)"
    }

    private fun getDataHelperType(): Type {
        // A named TypeToken subclass keeps the generic model type at runtime for Gson.
        return DataHelperTypeToken().type
    }

    private fun initConfirmView() {
        updateConfirmText()
        confirmView?.apply {
            text = buildConfirmText()
            setOnClickListener(object:GKOnClickListener(){
                override fun onViewClicked(viewId: Int, view: View?) {

                    // Goes back first, then posts the current selection together with pageId, so
                    // the receiver gets the same list object the helper holds.
                    goBack()
                    val _dataList = dataHelper?.atMemberHelper?.dataList
                    RxBus.post(AtMemberListResult(pageId, _dataList))
                }

            })
        }
    }

    private fun initFriendRecyclerView() {
        friendRecyclerView?.apply {
            setHasFixedSize(true)

            itemAnimator = DefaultItemAnimator()

            friendListAdapter = createAdapter()
            adapter = friendListAdapter

            addOnScrollListener(object : RecyclerView.OnScrollListener() {

                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    // Loads more only when scrolling has stopped, the list cannot move further
                    // down but can move up. A list shorter than the screen therefore never pages.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE
                            && !recyclerView.canScrollVertically(1) // 到底部了
                            && recyclerView.canScrollVertically(-1)) {
                        loadNextPage()
                    }
                }
            })
            // The adapter is cleared when the view leaves the window and set again when it comes
            // back.
            addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {

                override fun onViewAttachedToWindow(v: View) {
                    if (v is RecyclerView && v .adapter == null) {
                        v .adapter = friendListAdapter
                    }
                }

                override fun onViewDetachedFromWindow(v: View) {
                    if (v is RecyclerView) {
                        v .adapter = null
                    }
                }
            })
        }

    }

    private fun initSelectedRecyclerView() {
        selectedRecyclerView?.apply {
            val data = dataHelper?.atMemberHelper?.dataList
            // The strip starts hidden when the starting selection is null or empty;
            // updateSelectedView keeps this in step later.
            if (data == null || data.isEmpty()) {
                visibility = View.GONE
            } else {
                visibility = View.VISIBLE
            }
            setHasFixedSize(true)

            itemAnimator = DefaultItemAnimator()
            addItemDecoration(object :RecyclerView.ItemDecoration(){
                override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                    val mLayout = parent.layoutManager
                    val normalItemOffset = view.resources.getDimensionPixelSize(R.dimen.layout_margin_40)
                    val margin_20 = view.resources.getDimensionPixelSize(R.dimen.layout_margin_20)
                    // Only a LinearLayoutManager gets offsets. The first item gets
                    // layout_margin_40 on the left and later items get layout_margin_20, because
                    // the arguments are passed as normal=margin_20 and special=margin_40.
                    if (mLayout is LinearLayoutManager) {
                        setItemOffset(outRect, view, parent, margin_20, normalItemOffset)
                        return
                    }
                }

            })

            adapter = selectedFriendAdapter
            addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {

                override fun onViewAttachedToWindow(v: View) {
                    if (v is RecyclerView && v .adapter == null) {
                        v .adapter = selectedFriendAdapter
                    }
                }

                override fun onViewDetachedFromWindow(v: View) {
                    if (v is RecyclerView) {
                        v .adapter = null
                    }
                }
            })
        }
    }

    private fun reloadData() {
        startFetch()
    }

    private fun scheduleReload() {
        if (!refreshedSuccessfully) {
            // A zero-delay timer runs reloadData later on RxJava's computation scheduler instead
            // of inline, and it is tied to the fragment lifecycle.
            addSubscription(bindToLifecycle(Observable.timer(0, TimeUnit.MILLISECONDS))
                    .subscribe( {this.reloadData() }, IgnoreThrowableAction()))
        }
    }

    private fun startFetch() {
        fetchDataFromServer()
    }

    /**
     * Zip waits for one item from each source and pairs them. The room members can be null when no
     * applicationId was given.
     */
    private fun fetchDataFromServer() {
        // 获取关系列表
        addSubscription(this.bindToLifecycle(
                Observable.zip(
                        this.requestApplicationMembers(),
                        this.requestFriends(true),
                        Func2<List<RoomMember>, List<FeedbackDetail>, Pair<List<RoomMember>, List<FeedbackDetail>>> { t1, t2 ->
                            Pair(t1, t2)
                        }
                ))
                .doOnError {
                    // On any error from either request, the message layout shows a network error
                    // and the next visible onResume tries again. HttpErrorToastHandler also
                    // receives the error.
                    refreshedSuccessfully = false
                    contentLayout?.setVisibility(View.VISIBLE)
                    messageView?.setText("网络错误，请稍后重试")
                }
                .doOnCompleted {
                    refreshedSuccessfully = true
                }.subscribe( {
                    // Content counts as present when either list is non-empty. Room members are
                    // added through addMembers and relationships through addDraftMembers.
                    if ((it?.first?.isNotEmpty() == true
                            || it?.second?.isNotEmpty() == true)) {
                        contentLayout?.visibility = View.GONE
                        dataHelper?.addMembers(it?.first)
                        dataHelper?.addDraftMembers(it?.second)
                        notifyFriendListAdapter()
                    } else {
                        contentLayout?.setVisibility(View.VISIBLE)
                        messageView?.text = ResourceUtils.getString(context!!, R.string.text_remind_people_to_see_the_message_is_empty)
                    }
                }, HttpErrorToastHandler(this)))

    }

    private fun requestFriends(isRefresh: Boolean): Observable<List<FeedbackDetail>> {
        val api = RetrofitClient.getInstance().createService(RelationshipListApi::class.java)
        // nextPage(true) starts from the first page and false moves on to the next one. updatePage
        // records the result on each emission, before subscribers see it.
        var next = pagerHelper?.nextPage(isRefresh)
        return api.getRelationships(null, next, pagerHelper?.pageSize)
                .doOnNext( object:Action1<List<FeedbackDetail>>{
                    override fun call(list: List<FeedbackDetail>?) {
                        pagerHelper?.updatePage(isRefresh, list)
                    }

                }).subscribeOn(Schedulers.io())
    }

    private fun updateConfirmText() {
        confirmView?.text = buildConfirmText()
    }

    private fun updateSelectedView() {
        selectedRecyclerView?.apply {
            // A missing helper or list counts as 0, so the strip is hidden.
            val selectionCount = dataHelper?.atMemberHelper?.dataList?.size ?: 0

            if (selectionCount > 0) {
                visibility = View.VISIBLE
            } else {
                visibility = View.GONE
            }
        }
        // The refresh runs only once the recycler view exists, that is, after onInitViews.
        selectedRecyclerView?.let {
            selectedFriendAdapter?.refresh()
        }
    }

    private fun notifyFriendListAdapter() {
        friendRecyclerView?.let {
            friendListAdapter?.refresh()
        }
    }

    private fun trackRemindScreen() {
        val params = SensorsEventParams().apply {
            pageName = "提醒谁看"
        }
        params.track()
    }

    private fun loadNextPage() {
        if (loading) {
            return
        }

        loading = true
        val disposable = bindToLifecycle(this.requestFriends(false))
                .doOnTerminate { loading = false }
                .subscribe({
                    // Next pages add only relationships; room members come only with the first
                    // fetch.
                    dataHelper?.addDraftMembers(it)
                    notifyFriendListAdapter()
                }, HttpErrorToastHandler(this))
        addSubscription(disposable)
    }


    private fun toggleFriendSelection(isCancel: Boolean, friend: UserCard): Boolean {
        // Not found adds the friend unless 10 are already selected, whatever isCancel is. Found
        // removes the friend unless isCancel is true.
        val foundIndex = indexOfFriend(friend)
        if (foundIndex == null) {

            if (dataHelper?.atMemberHelper?.dataList?.size == 10) {
                showShortToast("最多选择10人")
                return  false
            }

            dataHelper?.atMemberHelper?.dataList?.add(friend)
        } else {
            if (isCancel) {
                return false
            }
            dataHelper?.atMemberHelper?.dataList?.removeAt(foundIndex)
        }
        // Each accepted change refreshes the selected strip and the confirm count straight away.
        updateSelectedView()
        updateConfirmText()
        return true
    }

    private fun indexOfFriend(friend: UserCard): Int? {
        var selectionIndex = 0
        dataHelper?.atMemberHelper?.dataList?.forEach {
            // A match needs both userId and avatar to be equal; the index of the first match is
            // returned.
            if (it?.userId == friend.userId && it.avatar == friend.avatar) {
                return selectionIndex
            }
            selectionIndex++
        }
        return null
    }

    private fun setItemOffset(outRect: Rect, view: View, parent: RecyclerView, normalItemOffset: Int, specialItemOffset: Int) {
        val position = parent.getChildLayoutPosition(view)
        // Only layout position 0 gets the special left offset; top, right and bottom are left
        // unchanged.
        if (position == 0) {
            outRect.left = specialItemOffset
        } else {
            outRect.left = normalItemOffset
        }
    }

    companion object {

        private const val KEY_APPLICATION_ID = "application-id"
        private const val KEY_PAGE_ID = "page-id"

        private const val KEY_DATA_HELPER = "data-helper"
        private const val KEY_PAGER_HELPER = "pager-helper"

        private const val KEY_REFRESH_DATA_SUCCESSFULLY_FOR_LAST_TIME =
                "refresh-data-successfully-for-last-time"

        fun newInstance(applicationId: String?,
                        list:List<UserCard>?,
                        pageId: Int, from: String? = null): NoticeFriendListFragment {
            // SensorsBundles builds the base bundle from `from`, and the fragment's own keys are
            // added to it.
            val args = SensorsBundles.buildFrom(from, null, null, null, null, null)
            args.putString(KEY_APPLICATION_ID, applicationId)
            // The starting selection travels as a JSON string and is parsed back in
            // onReadArguments.
            args.putString("at_member_list", Gson().toJson(list))
            args.putInt(KEY_PAGE_ID, pageId)
            val fragment = NoticeFriendListFragment()
            fragment.arguments = args
            return fragment
        }
    }

    private class DataHelperTypeToken : TypeToken<NoticeFriendListModel>()
}
