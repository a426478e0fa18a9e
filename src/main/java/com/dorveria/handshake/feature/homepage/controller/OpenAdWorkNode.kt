/*
 * Runs the open-ad step of the homepage flow. While the home tab may show it, the step fetches an
 * ad, drops ads already seen or blocked by the test banner check, and shows the rest in
 * OpenAdDialogFragment. buildShowFlag() chains a placeholder item, an activity check, the ad
 * request, a second check and then the dialog. Requests run on the io scheduler and the later
 * steps on the main thread. When the chain ends, process() dispatches isFinished to the node.
 */
package com.dorveria.handshake.feature.homepage.controller

import com.dorveria.handshake.model5.TestItem
import com.dorveria.handshake.mentorboardv1.Mentorboardv1NetManager
import com.dorveria.handshake.boards.api.BoardApi as OPENBOARDApi
import com.dorveria.handshake.boards.model.Advertisement
import com.dorveria.handshake.boards.model.Board
import com.dorveria.handshake.common.model.Pair
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction
import com.dorveria.handshake.feature.common.model.helper.UserSession
import com.dorveria.handshake.feature.main.view.fragment.HomeTabFragment
import com.dorveria.handshake.feature.maskedball.model.remote.fetchFlashTalkV3Status as retrieveTestBanner
import com.dorveria.handshake.openad.dialog.OpenAdDialogFragment
import com.dorveria.handshake.workflow.WorkNode
import com.dorveria.handshake.workflow.Worker
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action0
import rx.functions.Action1
import rx.functions.Func1
import rx.schedulers.Schedulers

class OpenAdWorkNode : Worker() {
    private fun getOpenAdObservable(): Observable<Pair<Boolean, Advertisement?>> {
        val fragmentM = HomepageWorkFlowHelper.getFragmentManager()
        // An OpenAdDialogFragment already added under this tag stops the request. A null fragment
        // manager counts as none found.
        val findFragmentByTag = fragmentM?.findFragmentByTag("OpenAdDialogFragment")
        return if ((findFragmentByTag !is OpenAdDialogFragment)) {
            val isNewbie = UserSession.isAccountFlagOne()
            val adObservable: Observable<Board<Advertisement>>
            if (isNewbie) {
                adObservable = Mentorboardv1NetManager.getInstance()
                                .createService(OPENBOARDApi::class.java)
                                .getNewbieAd()
                                .subscribeOn(Schedulers.io())
            } else {
                adObservable = Mentorboardv1NetManager.getInstance()
                    .createService(OPENBOARDApi::class.java)
                    .getOpenAd()
                    .subscribeOn(Schedulers.io())
            }
            adObservable.observeOn(
                AndroidSchedulers
                    .mainThread()
            )
                .map(OpenAdDataMapper(isNewbie))
                .flatMap(Func1<Pair<Boolean, Advertisement?>, Observable<Pair<Boolean, Advertisement?>>> { pair ->
                    val advertisement = pair.second
                    // "test" ads pass on only when the test banner check yields false
                    if ((advertisement?.adType == "test")) {
                        getNewbieObservable()
                            .observeOn(AndroidSchedulers.mainThread())
                            .filter(NewbieCheckFilter)
                            .map(ZipDataReturner(pair))
                    } else {
                        Observable.just(pair)
                    }
                })
                .filter(OpenAdIdFilter(isNewbie))
        } else {
            // If the second activity check passes, OpenAdBannerZip turns this null pair into a
            // null result, so process() still sees an emission.
            Observable.just(null as Pair<Boolean, Advertisement?>?)
        }
    }

    private fun getNewbieObservable(): Observable<Boolean> {
        // Logged-out users get false, which lets a test ad through.
        return if (UserSession.isLoggedIn()) {
            retrieveTestBanner()
                .map(
                    BannerEnabledFilter
                )
                .onErrorReturn(ErrorSuppressor)
        } else {
            Observable.just(false)
        }
    }


    private fun buildShowFlag(): Observable<Boolean> {
        // The null item only starts the chain. canRunWithActivity runs before the request and
        // again after the ad arrives, so leaving the home tab during the request still stops the
        // dialog.
        return Observable.just(null as Void?)
            .filter(Func1<Void?, Boolean> { canRunWithActivity()
            })
            .flatMap(Func1<Void?, Observable<Pair<Boolean, Advertisement?>>> { getOpenAdObservable() })
            .filter(Func1<Pair<Boolean, Advertisement?>, Boolean> {
                canRunWithActivity()
                    })
            .flatMap(OpenAdBannerZip)
    }

    fun canRunWithActivity(): Boolean {
        val canShowFlow = HomepageWorkFlowHelper.canShowFlow()
        if ((canShowFlow == false)) {
            return false
        }
        val activity = HomepageWorkFlowHelper.getActivity()
        val homeFragment = activity?.getSecondaryFragment()
        val isHomeVisible = (homeFragment is HomeTabFragment) && homeFragment.setupCloseButton()
        return if (isHomeVisible) {
            true
        } else false
    }

    public override fun process(workNode: WorkNode) {
        super.process(workNode)
        // Any emitted value, null included, sets isFinished to false. An empty stream, such as an
        // ad dropped by its id, leaves it unchanged. doAfterTerminate dispatches it after either
        // completion or error.
        buildShowFlag()
            .observeOn(AndroidSchedulers.mainThread())
            .doAfterTerminate(Action0 {
                workNode.dispatch(
                    isFinished
                )
            })
            .subscribe(Action1<Boolean> {
                isFinished = false
            }, IgnoreThrowableAction())
    }

    object OpenAdBannerZip : Func1<Pair<Boolean, Advertisement?>, Observable<Boolean>> {
        override fun call(pair: Pair<Boolean, Advertisement?>?): Observable<Boolean> {
            val advertisement = pair?.second
            // A missing pair or advertisement yields one null Boolean instead of a dialog.
            return if ((pair == null) || (advertisement == null)) {
                Observable.just(null as Boolean?)
            } else {
                // Uses the same tag that getOpenAdObservable checks, and emits whatever
                // showForResultWithTag returns.
                OpenAdDialogFragment
                    .newInstance(pair.first, advertisement)
                    .showForResultWithTag("OpenAdDialogFragment")
            }
        }
    }

    class OpenAdDataMapper(private val isNewbie: Boolean) : Func1<Board<Advertisement>?, Pair<Boolean, Advertisement?>> {
        override fun call(board: Board<Advertisement>?): Pair<Boolean, Advertisement?> {
            // A null board or empty values gives a null advertisement, which OpenAdIdFilter later
            // rejects.
            val advertisement = board?.values?.firstOrNull()
            return Pair(isNewbie, advertisement)
        }
    }

    object NewbieCheckFilter : Func1<Boolean?, Boolean> {
        private fun isNewbieFalse(bool: Boolean?): Boolean {
            // Null and true are both rejected; only an explicit false lets the test ad continue.
            return bool == false
        }

        override fun call(bool: Boolean?): Boolean {
            return isNewbieFalse(bool)
        }
    }

    class ZipDataReturner(private val pair: Pair<Boolean, Advertisement?>) : Func1<Boolean?, Pair<Boolean, Advertisement?>> {
        override fun call(bool: Boolean?): Pair<Boolean, Advertisement?> {
            return pair
        }
    }


    class OpenAdIdFilter(private val isNewbie: Boolean) : Func1<Pair<Boolean, Advertisement?>, Boolean> {
        // Passes only ads whose id differs from the stored one
        private fun isIdChanged(pair: Pair<Boolean, Advertisement?>): Boolean {
            val id = pair.second?.adId

            // Example: with "42" stored, an adId whose toString() is "42" gives false and is
            // dropped, while "43" gives true. A null adId always gives false.
            return (id != null) && (id.toString() != OpenAdSettings.getOpenAdId(isNewbie))
        }

        override fun call(pair: Pair<Boolean, Advertisement?>): Boolean {
            return isIdChanged(pair)
        }
    }

    object BannerEnabledFilter : Func1<TestItem, Boolean> {
        private fun isBannerOn(event: TestItem?): Boolean {
            // Only isAnswered == true maps to true, and that result drops a test ad.
            return event?.isAnswered == true
        }

        override fun call(event: TestItem?): Boolean {
            return isBannerOn(event)
        }
    }

    object ErrorSuppressor : Func1<Throwable, Boolean> {
        private fun suppressError(throwable: Throwable): Boolean {
            // Every error maps to false, which NewbieCheckFilter lets through, so a failed check
            // still shows a test ad.
            return false
        }

        override fun call(throwable: Throwable): Boolean {
            return suppressError(throwable)
        }
    }
}
