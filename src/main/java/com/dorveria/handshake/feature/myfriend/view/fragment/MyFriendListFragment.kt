/*
 * Shows the user's friends in a swipe-refresh list, with a search box and a button that opens
 * DeleteMyFriendListFragment. The FriendListResponse in friendList is the shared state: the
 * adapter is built with it, each load writes its dataList, the search box writes its keyword, and
 * it is saved as JSON under "data-helper". onRefresh runs loadFriends, which fetches relationships
 * on the IO scheduler, copies them and posts the count on RxBus. RxBus events drive blocking,
 * delete prompts, page tracking and reloads, and three lifecycle hooks start a delayed reload
 * until a load has succeeded.
 */
package com.dorveria.handshake.feature.myfriend.view.fragment

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import com.dorveria.handshake.R
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.html.ResourceUtils
import com.dorveria.handshake.common.text.Toaster
import com.dorveria.handshake.common.view.fragment.BaseFragment
import com.dorveria.handshake.common.view.fragment.FDSwipeRefreshListFragment
import com.dorveria.handshake.feature.maskedball.model.event.TopicEvent
import com.dorveria.handshake.feature.maskedball.model.event.UserExtraEvent
import com.dorveria.handshake.feature.menu.ConfirmDeleteContactDialog
import com.dorveria.handshake.net.model.HttpErrorToastHandler
import com.dorveria.handshake.analytics.bundle.SensorsBundles
import com.dorveria.handshake.greeting.api.GreetApi
import com.dorveria.handshake.friend.model.request.EmptyRequest
import com.dorveria.handshake.friend.model.request.PageRequest
import com.dorveria.handshake.feature.maskedball.model.event.FriendListChangedEvent as RefreshRequest
import com.dorveria.handshake.friend.model.response.FriendListResponse
import com.dorveria.handshake.friend.ui.mapping.MyFriendAdapter
import com.dorveria.handshake.resource.holder.TabRangeValue
import com.dorveria.handshake.workflow.filter.FilterParams
import com.dorveria.handshake.network5.RetrofitClient
import com.dorveria.handshake.network.api2.RelationshipApi
import com.dorveria.handshake.model5.CloseFeedback
import java.lang.reflect.Type
import java.util.concurrent.TimeUnit
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1
import rx.schedulers.Schedulers

class MyFriendListFragment : FDSwipeRefreshListFragment<MyFriendAdapter>() {
    /**
     * Null before onReadArguments assigns it and after releaseData; onReadArguments always leaves
     * it non-null, falling back to an empty response.
     */
    var friendList: FriendListResponse? = null
        private set
    var searchInput: EditText? = null
        private set
    var deleteButton: ImageView? = null
        private set

    override fun onInitViews(savedInstanceState: Bundle?) {
        super.onInitViews(savedInstanceState)

        val colorF5F6FB = ContextCompat.getColor(context!!, R.color.bg_F5F6FB)
        setBackgroundColor(colorF5F6FB)

        deleteButton = findViewById<ImageView>(R.id.image_view_right)?.apply { setOnClickListener(object : GKOnClickListener() {
                override fun onViewClicked(viewId: Int, view: View?) {
                    // Only a list known to be empty stops the click; a null dataList passes the
                    // check and is handed on as null.
                    if (friendList?.dataList?.isEmpty() == true) return

                    DeleteMyFriendListFragment.newInstance(friendList?.dataList).show()
                }
            })
        }

        searchInput = findViewById<EditText>(R.id.edit_text_content)?.apply { addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
                override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
                override fun afterTextChanged(s: Editable?) {
                    // Stores the trimmed text, so "  ab " becomes "ab"; with no friendList nothing
                    // is stored, but the empty state is still updated.
                    friendList?.apply { keyword = s?.toString()?.trim() }
                    updateEmptyState()
                }
            })
        }
    }

    override fun onSaveState(outState: Bundle) {
        super.onSaveState(outState)
        // Gson writes a null friendList as the JSON text null, which reads back as null and then
        // falls back to a fresh response.
        outState.putString("data-helper", Gson().toJson(friendList))
    }

    override fun onReadArguments(args: Bundle?) {
        super.onReadArguments(args)

        setRefreshMode("refresh")
        friendList = (
                if (args == null) createFriendList()
                else try {
                    // A missing key gives a null string, for which Gson returns null; bad JSON is
                    // caught; both cases reach the createFriendList fallback.
                    Gson().fromJson<FriendListResponse>(args.getString("data-helper"), getDataHelperType())
                } catch (_: JsonSyntaxException) {
                    null
                } ?: createFriendList()
            )

        // Here the page view is tracked only when the fragment is visible to the user and was
        // opened from "messageList_top_entrance"; later tab switches are tracked by the
        // TabRangeValue subscription.
        if (userVisibleHint && tracker.from == "messageList_top_entrance") {
            trackPageView()
        }
    }

    override fun getLayoutId(): Int = R.layout.fragment_my_friend_list

    override fun createAdapter(): MyFriendAdapter {
        // Passes friendList as it is at this moment; if this runs before onReadArguments has
        // assigned it, the adapter gets null.
        return MyFriendAdapter(getHashId(), friendList)
    }

    override fun onInitSubscriptions() {
        addSubscription(bindUntilDestroy(
            RxBus.observe(FilterParams::class.java))
                .filter { getHashId() == it.pageId }
                .subscribe(Action1 {
                    // Events without a targetUserId are dropped.
                    val userId = it.targetUserId ?: return@Action1
                    when (it.option) {
                        "加入黑名单" -> blockFriend(userId)
                        "删除" -> showDeleteConfirm(userId)
                        else -> showTodo(userId)
                    }
                }, IgnoreThrowableAction())
        )

        addSubscription(bindUntilDestroy(
            RxBus.observe(TabRangeValue::class.java))
                .filter {
                    val friendListFragment = parentFragment as? BaseFragment
                    // Tracks only when the parent is a BaseFragment whose hash id equals minValue
                    // and maxValue is 0; a parent of any other type never passes.
                    friendListFragment != null && friendListFragment.getHashId() == it.minValue && it.maxValue == 0
                }
                .subscribe(Action1 {
                    trackPageView()
                }, IgnoreThrowableAction())
        )

        // This subscription and the next three each reload the list when their event type is
        // posted, whatever the event carries.
        addSubscription(bindUntilDestroy(
            RxBus.observe(RefreshRequest::class.java))
                .subscribe(Action1 { refreshData() }, IgnoreThrowableAction())
        )

        addSubscription(bindUntilDestroy(
            RxBus.observe(UserExtraEvent::class.java))
                .subscribe(Action1 { refreshData() }, IgnoreThrowableAction())
        )

        addSubscription(bindUntilDestroy(
            RxBus.observe(TopicEvent::class.java))
                .subscribe(Action1 { refreshData() }, IgnoreThrowableAction())
        )

        addSubscription(bindUntilDestroy(
            RxBus.observe(EmptyRequest::class.java))
                .subscribe(Action1 { refreshData() }, IgnoreThrowableAction())
        )
    }

    override fun onResume() {
        super.onResume()
        // onResume, onShow and onViewAttachedToWindow all call refreshIfVisible; its
        // refreshedSuccessfully check stops repeated loads once one has succeeded.
        refreshIfVisible()
    }

    override fun onShow() {
        super.onShow()
        refreshIfVisible()
    }

    override fun onViewAttachedToWindow(v: View) {
        super.onViewAttachedToWindow(v)
        refreshIfVisible()
    }

    override fun onRefresh() {
        loadFriends()
    }

    override fun onLoadMore() {
        // Nothing pages in here: load-more only stops the loading indicator.
        stopLoading()
    }

    override fun clearViews() {
        super.clearViews()
        searchInput = null
        deleteButton = null
    }

    override fun releaseData() {
        super.releaseData()
        // Empties the response before dropping the reference.
        friendList?.clear()
        friendList = null
    }

    private fun getDataHelperType(): Type = object: TypeToken<FriendListResponse>() {}.type

    private fun loadFriends() {
        addSubscription(
            bindUntilDestroy(fetchFriendList())
                .doOnSubscribe {
                    // Setting refreshedSuccessfully as soon as the load starts keeps
                    // refreshIfVisible from scheduling another load meanwhile; doOnError resets
                    // it, so the next resume or show tries again.
                    setHasMore(true)
                    friendList?.refreshedSuccessfully = true
                }
                .doOnError {
                    setHasMore(false)
                    friendList?.refreshedSuccessfully = false
                }
                .doOnTerminate {
                    // Runs on success and on error alike, so the indicator always stops.
                    stopLoading()
                }
                .subscribe({
                    friendList?.dataList = it?.toMutableList()
                    // isEmpty() != true also holds when dataList is null, so the views are then
                    // shown too; they are never hidden again in this class.
                    if (friendList?.dataList?.isEmpty() != true) {
                        searchInput?.visibility = View.VISIBLE
                        deleteButton?.visibility = View.VISIBLE
                    }
                    // Posts the loaded count, 0 for a null result, as the second argument of
                    // PageRequest.
                    RxBus.post(PageRequest(0, it?.size ?: 0))

                    updateEmptyState()
                }, errorHandler())
        )
    }

    private fun refreshIfVisible() {
        // Requires the fragment to be resumed and visible; a null friendList counts as not
        // refreshed. The reload waits getStyleId() milliseconds before refreshData.
        if (isResumed && isVisible && !(friendList?.refreshedSuccessfully ?: false)) {
            addSubscription(
                bindUntilDestroy(Observable.timer(getStyleId().toLong(), TimeUnit.MILLISECONDS))
                    .subscribe({
                        refreshData()
                    }, IgnoreThrowableAction())
            )
        }
    }

    private fun trackPageView() {
        tracker.apply {
            pageName = "爪友列表"
            pageType = "我的爪友"
        }.track()
    }

    private fun updateEmptyState() {
        val dataHelper = friendList
        // The empty hint shows only for a present dataList of size 0; a null dataList or
        // friendList hides it.
        if (dataHelper != null && dataHelper.dataList?.size == 0) {
            findViewById<ConstraintLayout>(R.id.constraint_empty_layout).visibility = View.VISIBLE
            findViewById<TextView>(R.id.text_view_empty_list_hint).text = ResourceUtils.getString(context!!, R.string.pintuanhandshake_no_data)
        } else {
            findViewById<ConstraintLayout>(R.id.constraint_empty_layout).visibility = View.GONE
        }

        // The adapter is refreshed only while recyclerView exists.
        recyclerView?.let {
            (adapter as MyFriendAdapter?)?.refresh()
        }
    }

    private fun removeFriend(userId: String) {
        val friends = friendList?.dataList ?: return
        for (feedback in friends) {
            if (feedback?.toUser?.userId == userId) {
                // Removes just the first entry whose toUser id matches; the return below ends the
                // loop before it steps on over the changed list.
                friends.remove(feedback)
                friendList?.dataList = friends
                //更新列表
                if (friendList?.dataList?.size == 0) {
                    (adapter as MyFriendAdapter).items.clear()
                }
                RxBus.post(PageRequest(0, friendList?.dataList?.size ?: 0))
                return
            }
        }
    }

    private fun blockFriend(userId: String) {
        // The result is observed on the main thread for the toasts; on ok the friend is removed
        // locally and the list reloaded, and errors go to HttpErrorToastHandler.
        GreetApi.blockFriend(userId).observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                if (it?.ok == true) {
                    showShortToast("已将此人加入您的黑名单")
                    removeFriend(userId)
                    refreshData()
                } else {
                    showShortToast("网络错误，请重试")
                }
            }, HttpErrorToastHandler(activity))
    }

    private fun showDeleteConfirm(userId: String) {
        // The dialog's true or false result goes to DeleteConfirmListener; its errors are dropped.
        ConfirmDeleteContactDialog.create().getResultSingle().subscribe(DeleteConfirmListener(userId), ErrorIgnoringListener)
    }

    private fun showTodo(userId: String) {
        Toaster.showShort("TODO$userId")
    }

    private fun errorHandler(): Action1<Throwable> = HttpErrorToastHandler(this)

    private fun createFriendList() = FriendListResponse()

    /**
     * Passes null to getAllRelationships, subscribes on the IO scheduler and copies the result
     * through FriendListCopier.
     */
    private fun fetchFriendList(): Observable<List<CloseFeedback>?> =
        RetrofitClient.getInstance().createService(RelationshipApi::class.java).getAllRelationships(null)
        .subscribeOn(Schedulers.io()).map(FriendListCopier)

    companion object {

        fun newInstance(entrance: String?) = MyFriendListFragment().apply {
            // If buildFrom puts no "data-helper" entry in these arguments, onReadArguments starts
            // from an empty response.
            arguments = SensorsBundles.buildFrom(entrance, null, null, null, null, null)
        }
    }
}
