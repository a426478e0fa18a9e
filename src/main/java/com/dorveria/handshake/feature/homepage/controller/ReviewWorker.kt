/*
 * Runs the homepage review step, which shows a review dialog when the account's avatar or nickname
 * review was rejected. buildCheck gates on canShow, loads the account on an IO thread, gates again
 * on the main thread, and then opens the dialog through ReviewDialogStep. When the chain ends,
 * process dispatches isFinished to the node. Any dialog result sets it to false first, while an
 * empty chain or an error leaves it as it was.
 */
package com.dorveria.handshake.feature.homepage.controller

import com.dorveria.handshake.common.model.action.IgnoreThrowableAction
import com.dorveria.handshake.feature.me.view.dialogfragment.ReviewDialogFragment2
import com.dorveria.handshake.feature.me.view.fragment.EditBasicInfoFragment
import com.dorveria.handshake.feature.common.model.helper.UserSession
import com.dorveria.handshake.mentorflashtalkv2.Mentorflashtalkv2NetManager
import com.dorveria.handshake.api2.AccountApi
import com.dorveria.handshake.model4.UserDetail
import com.dorveria.handshake.workflow.WorkNode
import com.dorveria.handshake.workflow.Worker
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action0
import rx.functions.Action1
import rx.functions.Func1
import rx.schedulers.Schedulers

class ReviewWorker : Worker() {

    override fun process(workNode: WorkNode) {
        super.process(workNode)
        buildCheck()
                .observeOn(AndroidSchedulers.mainThread())
                .doAfterTerminate(Action0 { workNode.dispatch(isFinished) })
                .subscribe(Action1<Boolean> {
                    isFinished = false
                    //接收到dialog的结果,不管成功不成功,都停在当前
                }, IgnoreThrowableAction())
    }

    private fun buildCheck(): Observable<Boolean> {
        return Observable.just(null)
                //step1:是否能显示
                .filter { canShow() }
                //step2:获取审核信息
                .flatMap { fetchReview() }
                //step3:是否能显示
                .filter { canShow() }
                //step4:显示审核dialog
                .flatMap(ReviewDialogStep)
    }

    override fun canShow(): Boolean {
        // Also refuses while an EditBasicInfoFragment is the secondary fragment, so the dialog
        // does not open over it.
        return HomepageWorkFlowHelper.canShowFlow()
                && UserSession.isLoggedIn()
                && !isEditBasicInfoShown
    }

    private val isEditBasicInfoShown: Boolean
        get() {
            // With no activity this is false.
            return HomepageWorkFlowHelper.getActivity()?.let {
                it.secondaryFragment as? EditBasicInfoFragment
            } != null
        }

    private fun fetchReview(): Observable<UserDetail> {
        // Closes a review dialog left over from an earlier run before requesting the account
        // again.
        HomepageWorkFlowHelper.getFragmentManager()
                ?.findFragmentByTag(ReviewDialogFragment2.TAG)
                ?.let { (it as? ReviewDialogFragment2)?.dismissAllowingStateLoss() }

        return Mentorflashtalkv2NetManager.getInstance()
                .create(AccountApi::class.java)
                .getAccount(null)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .filter(RejectedFilter)
    }

    private object RejectedFilter : Func1<UserDetail, Boolean> {

        override fun call(detail: UserDetail?): Boolean {
            // Example: an approved avatar status with a rejected nickname status passes; a null
            // detail gives false on both sides and is dropped.
            return detail?.avatarReviewStatus == "rejected" || detail?.nicknameReviewStatus == "rejected"
        }
    }

    private object ReviewDialogStep : Func1<UserDetail, Observable<Boolean>> {
        override fun call(detail: UserDetail?): Observable<Boolean> {
            // Ignores the account detail; the emitted value is the dialog's own result.
            return ReviewDialogFragment2.create().showForResult(ReviewDialogFragment2.TAG)
        }
    }
}
