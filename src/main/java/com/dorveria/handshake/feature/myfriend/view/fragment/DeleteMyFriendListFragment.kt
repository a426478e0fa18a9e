/*
 * Lets the user pick friends from a list passed in as JSON and delete them in one request. Row
 * selections arrive on RxBus: UserIdRequest adds a user id and UserRequest removes one. Each
 * change refreshes the selection request and the delete button's colour. A click with at least one
 * id subscribes to a confirmation dialog. A true result sends the delete on the io scheduler, then
 * posts refresh events and leaves the screen.
 */
package com.dorveria.handshake.feature.myfriend.view.fragment

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.google.gson.Gson
import com.dorveria.handshake.R
import com.dorveria.handshake.net.model.HttpErrorToastHandler
import com.dorveria.handshake.friend.model.request.EmptyRequest
import com.dorveria.handshake.friend.model.request.UserIdRequest
import com.dorveria.handshake.friend.model.request.UserRequest
import com.dorveria.handshake.friend.ui.mapping.DeleteMyFriendAdapter
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.view.dialogfragment.BuilderDialogFragment
import com.dorveria.handshake.common.view.fragment.FDSwipeRefreshListFragment
import com.dorveria.handshake.feature.maskedball.model.event.FriendListChangedEvent
import com.dorveria.handshake.network5.RetrofitClient
import com.dorveria.handshake.network.api2.RelationshipApi
import com.dorveria.handshake.model5.CloseFeedback
import com.dorveria.handshake.model5.OkResponse
import com.dorveria.handshake.model5.UserIdsRequest
import rx.Observable

class DeleteMyFriendListFragment : FDSwipeRefreshListFragment<DeleteMyFriendAdapter>() {

    companion object {

        /**
         * The list travels as a Gson JSON string because the Bundle holds it as a String; it is
         * read back with FriendListTypeToken.
         */
        fun newInstance(friendList: MutableList<CloseFeedback>?) =
            DeleteMyFriendListFragment().apply {
                arguments = Bundle().apply {
                    putString("friend_list", Gson().toJson(friendList))
                }
            }
    }

    override fun onReadArguments(arguments: Bundle?) {
        super.onReadArguments(arguments)
        setRefreshMode("refresh")
        // Reads from the fragment's own arguments, not the parameter.
        friendList = Gson().fromJson(this.arguments?.getString("friend_list"), FriendListTypeToken().type)
    }

    /**
     * Uses friendList, so it must run after onReadArguments; before that the list is null.
     */
    override fun createAdapter() = DeleteMyFriendAdapter(friendList)

    private var friendList: MutableList<CloseFeedback>? = null
    /**
     * Source list of selected ids; it is handed to selection after every add or remove.
     */
    private var selectedNames: MutableList<String>? = mutableListOf()
    private var selection: UserIdsRequest? = UserIdsRequest()
    private var deleteButton : TextView? = null
    override fun onInitViews(savedInstanceState: Bundle?) {
        super.onInitViews(savedInstanceState)
        // Pull-to-refresh is turned off for this screen.
        refreshLayout?.isEnabled = false

        deleteButton = findViewById<TextView>(R.id.delete_button)
        deleteButton?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(position: Int, v: View?) {
                // With nothing selected, a click does nothing.
                if (selectedNames?.size == 0) {
                    return
                }
                confirmDelete(selection)
            }

        })
    }

    override fun onInitSubscriptions() {
        super.onInitSubscriptions()
        // Adding the same id twice stores it twice; remove takes out only the first match.
        addSubscription(bindToLifecycle(RxBus.observe(UserIdRequest::class.java))
            .subscribe({
                selectedNames?.add(it.userId)
                selection?.setUserIds(selectedNames)
                updateDeleteButton()
            }, IgnoreThrowableAction()))
        addSubscription(bindToLifecycle(RxBus.observe(UserRequest::class.java))
            .subscribe({
                selectedNames?.remove(it.userId)
                selection?.setUserIds(selectedNames)
                updateDeleteButton()
            }, IgnoreThrowableAction()))
    }

    private fun updateDeleteButton() {
        // Dim colour while nothing is selected, red once at least one id is.
        if (selectedNames?.size == 0) {
            deleteButton?.setTextColor(resources.getColor(R.color.colorPrimary_20))
        } else {
            deleteButton?.setTextColor(resources.getColor(R.color.colorRed))
        }
    }

    private fun confirmDelete(selection: UserIdsRequest?) {
        val dialog = BuilderDialogFragment.Builder().run {
            setTitle("确认删除吗")
            setSubtitle("确定")
            setConfirmText("取消")
            build()
        }
        // Deletion runs only when the dialog's stream emits true.
        addSubscription(bindToLifecycle(dialog.bindCancelButton())
            .subscribe({
               if (it == true) {
                   deleteFriends(selection)
               }
            }, IgnoreThrowableAction()))
    }

    private fun deleteFriends(selection: UserIdsRequest?) {
        addSubscription(bindToLifecycle(selection.buildDeleteRequest())
            .subscribe({
                showShortToast("删除成功")
                RxBus.post(EmptyRequest())
                RxBus.post(FriendListChangedEvent())
                goBack()
            }, HttpErrorToastHandler(this)))
    }

    /**
     * Sends the selection as the body with a null first argument; only the subscription thread is
     * set here.
     */
    private fun UserIdsRequest?.buildDeleteRequest() : Observable<OkResponse> {
        return RetrofitClient.getInstance().createService(RelationshipApi::class.java)
            .deleteRelationships(null, this)
            .subscribeOn(rx.schedulers.Schedulers.io())
    }

    override fun getLayoutId() = R.layout.fragment_delete_my_friend
}
