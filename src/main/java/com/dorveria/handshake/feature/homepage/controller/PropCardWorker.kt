/*
 * Runs the homepage prop card step. After gate checks it fetches card counts, shows up to three
 * card dialogs in turn, and claims each card the user confirms. canShow is checked both before and
 * after the network fetch. The confirmed flag is threaded from dialog to dialog through showCard
 * and ConfirmStep, so one confirmed card keeps the final result true. When the chain ends, the
 * node reports isFinished; a delivered result sets it to false first, and a final true posts a
 * LogoutEvent.
 */
package com.dorveria.handshake.feature.homepage.controller

import com.dorveria.handshake.common.model.action.IgnoreThrowableAction
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.feature.common.model.helper.UserSession
import com.dorveria.handshake.feature.main.view.dialogfragment.PropCardDialog
import com.dorveria.handshake.feature.main.view.fragment.HomeTabFragment
import com.dorveria.handshake.model4.CardItem
import com.dorveria.handshake.model4.CardStats
import com.dorveria.handshake.model4.OkFlag
import com.dorveria.handshake.module.me.helper.FlashtalkUtils.getPrimaryCount
import com.dorveria.handshake.module.me.helper.FlashtalkUtils.getSecondaryCount
import com.dorveria.handshake.module.me.helper.FlashtalkUtils.getTertiaryCount
import com.dorveria.handshake.module.me.helper.FlashtalkUtils.requestCard
import com.dorveria.handshake.module.me.helper.FlashtalkUtils.fetchFlashtalkStatus as retrieveUnreceivedCardsObservable
import com.dorveria.handshake.profile.event.LogoutEvent
import com.dorveria.handshake.workflow.WorkNode
import com.dorveria.handshake.workflow.Worker
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action0
import rx.functions.Action1
import rx.functions.Func1

class PropCardWorker : Worker() {

    override fun process(workNode: WorkNode) {
        super.process(workNode)

        // doAfterTerminate also fires after an error or an empty chain, so the node dispatches in
        // those cases too; only an emitted result changes isFinished.
        buildCheck()
                .observeOn(AndroidSchedulers.mainThread())
                .doAfterTerminate(Action0 { workNode.dispatch(isFinished) })
                .subscribe(Action1<Boolean?> {
                    isFinished = false
                    //接收到dialog的结果,如果已确认,发出本地通知
                    if (it == true) {
                        RxBus.post(LogoutEvent())
                    }
                }, IgnoreThrowableAction())
    }

    private fun buildCheck(): Observable<Boolean?> {
        return Observable.just(null)
                //step1:是否能显示
                .filter { canShow() }
                //step2:获取道具卡片状态
                .flatMap { fetchCards() }
                //step3:是否能显示
                .filter { canShow() }
                //step4:显示道具卡片
                .flatMap { userCard ->
                    showCard(userCard.timeCard, false)
                            .flatMap { showCard(userCard.speakCard, it) }
                            .flatMap { showCard(userCard.avatarCard, it) }
                }
    }

    private fun fetchCards(): Observable<CardStats> {
        // Closes a PropCardDialog left over from an earlier run before fetching, so only this
        // run's dialogs stay on screen.
        HomepageWorkFlowHelper.getFragmentManager()
                ?.findFragmentByTag("PropCardDialog")
                ?.let { (it as? PropCardDialog)?.dismissAllowingStateLoss() }

        return retrieveUnreceivedCardsObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .filter(CardCountFilter)
    }

    override fun canShow(): Boolean {
        // Elvis binds tighter than &&, so this requires three things: the flow is allowed, the
        // secondary fragment is a HomeTabFragment whose setupCloseButton() returns true, and the
        // user is logged in; with no activity it gives false.
        return HomepageWorkFlowHelper.let { helper ->
            helper.canShowFlow() && helper.getActivity()
                    ?.let { (it.secondaryFragment as? HomeTabFragment)?.setupCloseButton() == true }
                    ?: false && UserSession.isLoggedIn()
        }
    }

    private fun showCard(card: CardItem?, lastConfirmed: Boolean?): Observable<Boolean?> {
        // Only a card with num above 0 gets a dialog, which is also why the !! below holds;
        // otherwise the previous flag passes on unchanged.
        return if ((card?.num ?: 0) > 0) {
            PropCardDialog.create(card!!)
                    .showForTag("PropCardDialog")
                    .flatMap(ConfirmStep(card, lastConfirmed))
        } else Observable.just(lastConfirmed)
    }

    private class ConfirmStep(val card: CardItem, val confirmed: Boolean?) : Func1<Boolean?, Observable<Boolean?>> {

        override fun call(result: Boolean?): Observable<Boolean?> {
            // A confirmed dialog claims the card by name and then emits true; any other answer
            // re-emits the flag from the earlier cards.
            return if (result == true)
                requestCard(card.name).map(ConfirmedMapper(result))
            else Observable.just(confirmed)
        }

        private class ConfirmedMapper(val value: Boolean?) : Func1<OkFlag, Boolean?> {
            /**
             * Ignores the server response and emits the stored flag.
             */
            override fun call(t: OkFlag): Boolean? {
                return value
            }
        }
    }

    private object CardCountFilter : Func1<CardStats, Boolean> {

        /**
         * Stats with all three counts at 0 or below are dropped, leaving the chain empty so no
         * dialog is shown.
         */
        override fun call(stats: CardStats): Boolean {
            return getTertiaryCount(stats) > 0 ||
                    getSecondaryCount(stats) > 0 ||
                    getPrimaryCount(stats) > 0
        }
    }
}
