/*
 * Shows a list of room members and reports which one the user confirmed. The member list lives in
 * a field, is saved as JSON in saveState and is restored in readArguments, and onCreateContent
 * builds the adapter from it. Closing, confirming and a one-minute timer each set resultId and
 * dismiss. onDismiss then turns resultId into the subject's single outcome: success with the id,
 * or completion when it is null.
 */
package com.dorveria.handshake.feature.blinddate.view.dialogfragment

import android.content.DialogInterface
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.dorveria.handshake.R
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.view.dialogfragment.StyledDialogFragment
import com.dorveria.handshake.feature.blinddate.model.helper.RoomMemberInfo
import com.dorveria.handshake.feature.blinddate.view.adapter.GiveGiftGuideMemberAdapter
import com.dorveria.handshake.feature.blinddate.view.widget.SpacingItemDecoration
import io.reactivex.subjects.MaybeSubject
import io.reactivex.Maybe

class GiveGiftGuideDialog : StyledDialogFragment() {

    companion object Factory {

        private const val MEMBER_LIST_KEY = "member_list_key"

        /**
         * 创建实例
         *
         * @param memberList 成员列表
         */
        fun newInstance(
            memberList: List<RoomMemberInfo>
        ): GiveGiftGuideDialog {
            val fragment = GiveGiftGuideDialog()
            val bundle = Bundle()
            fragment.putStyle(bundle, 2)
            fragment.arguments = bundle
            // 数据由 Fragment 直接持有
            fragment.memberList = memberList

            return fragment
        }
    }

    // region Data

    private var memberList: List<RoomMemberInfo>? = null
    private var memberAdapter: GiveGiftGuideMemberAdapter? = null

    // endregion

    // region Result

    /**
     * 数据 Observable
     */
    private val maybeSubject: MaybeSubject<String> by lazy {
        // A MaybeSubject accepts one terminal event and ignores later ones, so repeated dismissals
        // cannot emit twice. Late subscribers still receive the stored outcome.
        MaybeSubject.create<String>()
    }

    private var resultId: String? = null

    /**
     * A null resultId comes from closing, the timer, or confirming with nothing selected, and it
     * completes without a value.
     */
    private fun emitResult() = resultId.let {
        if (it != null) {
            maybeSubject.onSuccess(it)
        } else {
            maybeSubject.onComplete()
        }
    }

    fun observeResult(): Maybe<String> {
        // Returns the same subject on every call after postEmptyEvent, so all callers share one
        // outcome.
        postEmptyEvent()
        return maybeSubject
    }

    // endregion

    private val handler: Handler by lazy {
        Handler()
    }


    override fun getLayoutId(): Int {
        return R.layout.dialog_give_gift_guide
    }

    override fun readArguments(savedInstanceState: Bundle?) {
        super.readArguments(savedInstanceState)
        savedInstanceState?.let {
            it.getString(MEMBER_LIST_KEY)?.let { json ->
                memberList =
                    Gson().fromJson(json, MemberListTypeToken().type)
            }
        }
        // The timer starts each time arguments are read: 1000 * 60L is 60000 ms. onDestroyHook
        // removes it so it cannot fire after destruction.
        handler.postDelayed(dismissRunnable, 1000 * 60L)
    }

    override fun onCreateContent(savedInstanceState: Bundle?) {

        val recyclerView = findView(R.id.rv_members) as RecyclerView?
        recyclerView?.let {
            val decoration = SpacingItemDecoration(it.context, 0)
            ContextCompat.getDrawable(it.context, R.drawable.shape_divider)
                ?.let(decoration::setDrawable)
            it.addItemDecoration(decoration)
        }
        // A null list, for example when nothing was passed or saved, gives an empty adapter
        // instead of failing.
        val memberAdapter = GiveGiftGuideMemberAdapter(memberList ?: emptyList())
        recyclerView?.adapter = memberAdapter
        this.memberAdapter = memberAdapter

        (findView(R.id.iv_close) as ImageView?)?.setOnClickListener(object :
            GKOnClickListener() {
            override fun onViewClicked(id: Int, v: View?) {
                resultId = null
                dismiss()
            }
        })

        (findView(R.id.tv_confirm) as TextView?)?.setOnClickListener(object :
            GKOnClickListener() {
            override fun onViewClicked(id: Int, v: View?) {
                // selectedMemberId may be null, in which case confirming ends the same way as
                // closing.
                resultId = this@GiveGiftGuideDialog.memberAdapter?.selectedMemberId
                dismiss()
            }
        })
    }

    override fun onDestroyHook() {
        super.onDestroyHook()
        handler.removeCallbacks(dismissRunnable)
    }

    override fun saveState(outState: Bundle) {
        super.saveState(outState)
        this.memberList?.let {
            outState.putString(MEMBER_LIST_KEY, Gson().toJson(it))
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Runs after every dismissal path, each of which sets resultId first.
        emitResult()
    }

    // region Runnable

    private val dismissRunnable: DismissRunnable by lazy {
        DismissRunnable()
    }

    private inner class DismissRunnable : Runnable {

        override fun run() {
            resultId = null
            // dismissAllowingStateLoss lets the timer dismiss even after state has been saved,
            // where a plain dismiss would throw.
            dismissAllowingStateLoss()
        }
    }

    // endregion

    private class MemberListTypeToken : TypeToken<List<RoomMemberInfo>>()
}
