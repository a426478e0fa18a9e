/*
 * Loads a guest-application page from three parallel requests and keeps the results in one
 * MentorBoardData that the list adapter was built with. It also submits the edited application
 * back to the server. onResume triggers loading, which zips the top list, the config list and the
 * stored application into one result. A failed request becomes null and leaves its loaded flag
 * false, so later resumes load again until all three succeed. RxBus events open the location
 * chooser, start the photo picker or submit the application, and each edit writes into boardData
 * and then refreshes the adapter.
 */
package com.dorveria.handshake.board.view

import android.os.Bundle
import com.dorveria.handshake.R
import com.dorveria.handshake.model4.UserDetail
import com.dorveria.handshake.mentorboardv1.Mentorboardv1NetManager
import com.dorveria.handshake.boards.api.BoardApi
import com.dorveria.handshake.boards.model.CupidConfig
import com.dorveria.handshake.boards.model.TopMedia
import com.dorveria.handshake.common.model.ZipData3 as Triple
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.permission.AlbumImagePicker
import com.dorveria.handshake.common.view.fragment.FDSwipeRefreshListFragment
import com.dorveria.handshake.feature.blinddate.view.adapter.GuestApplicationAdapter
import com.dorveria.handshake.feature.blinddate.view.dialogfragment.GuestApplicationSubmitDialog
import com.dorveria.handshake.feature.profilecollector.view.fragment.LocationChooserFragment
import com.dorveria.handshake.analytics.SensorsTracker
import com.dorveria.handshake.board.data.MentorBoardData
import com.dorveria.handshake.board.model.GuestApplicationStatus
import com.dorveria.handshake.component.region.data.event.StringCallback as LocationEvent
import com.dorveria.handshake.net.model.HttpErrorToastHandler
import com.dorveria.handshake.profile.event.AvatarClickEvent
import com.dorveria.handshake.profile.event.DeleteImageAction
import com.dorveria.handshake.flashdatev1.Flashdatev1NetManager
import com.dorveria.handshake.network.api.GuestApplicationApi
import com.dorveria.handshake.model3.CupidApplication
import com.dorveria.handshake.model3.ProfileUpdate
import rx.Observable
import rx.schedulers.Schedulers

class MentorBoardFragment : FDSwipeRefreshListFragment<GuestApplicationAdapter?>() {

    companion object MentorBoardFragmentFactory {
        fun newInstance(): MentorBoardFragment {
            return MentorBoardFragment()
        }
    }

    /**
     * Set to true only after a load in which all three requests succeeded. Once set, loadIfVisible
     * no longer reloads on resume.
     */
    private var allLoaded: Boolean = false;
    /**
     * These per-request success flags are set in the chains inside zipInitialData. applyZipData
     * combines them into allLoaded.
     */
    private var applicationLoaded: Boolean = false;
    private var boardLoaded: Boolean = false;
    private var listLoaded: Boolean = false;
    /**
     * Guards startLoading so that a second resume does not start an overlapping load. It is
     * cleared when the zipped load terminates.
     */
    private var loading2: Boolean = false;

    /**
     * Created once and afterwards only mutated. The adapter is given this instance in
     * setupCloseButton, so assigning a new object here would leave the adapter reading the old
     * one.
     */
    private var boardData: MentorBoardData = MentorBoardData();

    override fun getLayoutId(): Int {
        return R.layout.fragment_mentor_board;
    }

    override fun onReadArguments(bundle: Bundle?) {
        super.onReadArguments(bundle);
        setRefreshMode("refresh");
        tracker.pageName = "视频相亲报名"
        tracker.track()
    }

    /**
     * The adapter gets this fragment's hashId, the same value the bus filters in
     * onInitSubscriptions compare against.
     */
    override fun setupCloseButton(): GuestApplicationAdapter? {
        return GuestApplicationAdapter(boardData, hashId);
    }

    override fun onInitViews(bundle: Bundle?) {
        super.onInitViews(bundle);
        // Pull-to-refresh stays off, so data is reloaded only through onResume while allLoaded is
        // false.
        refreshLayout?.isEnabled = false;
    }

    override fun onInitSubscriptions() {
        super.onInitSubscriptions();

        // RxBus is shared across pages, so these handlers compare the event's filter id with
        // hashId to ignore other pages' events. A DeleteImageAction opens the location chooser.
        this.addSubscription(this.bindToLifecycle(RxBus.observe(DeleteImageAction::class.java))
                .filter { t -> this.hashId == t.eventFilter; }
                .subscribe({ deleteImageAction ->
                    var userDetail = UserDetail();
                    // The chooser is seeded with the loaded application's location. If no
                    // application is loaded, all three values are null.
                    userDetail.province = boardData?.guestApplication?.province
                    userDetail.city = boardData?.guestApplication?.city
                    userDetail.country = boardData?.guestApplication?.country
                    LocationChooserFragment.newInstance(userDetail, null, true, false).postShowEvent();
                }, IgnoreThrowableAction()));

        // Location results carry no page id and are applied without a filter. applyLocation writes
        // them into the loaded application.
        this.addSubscription(this.bindToLifecycle(RxBus.observe(LocationEvent::class.java))
                .subscribe({
                    this.applyLocation(it.country, it.province, it.city);
                }, IgnoreThrowableAction()));

        this.addSubscription(this.bindToLifecycle(RxBus.observe(AvatarClickEvent::class.java))
                .filter { t ->
                    this.hashId == t.getEventFilter()
                }
                .subscribe({ this.pickPhoto() }, IgnoreThrowableAction()));

        // The application carried in the event is what gets sent, not boardData.guestApplication.
        this.addSubscription(this.bindToLifecycle(RxBus.observe(GuestApplicationStatus::class.java))
                .filter { event ->
                    hashId == event.pageId
                }
                .subscribe({ this.submitApplication(it.application) }, IgnoreThrowableAction()));
    }

    override fun onResume() {
        super.onResume();
        // Each resume retries loading until every request of a single load has succeeded.
        loadIfVisible();
    }

    private fun trackSubmit() {
        SensorsTracker.trackPageClick(
                tracker.pageName, mutableMapOf<String, Any>("element_content" to "提交审核")
        )
    }

    private fun pickPhoto() {
        // activity!! throws if the fragment has no activity. Picker failures are reported through
        // HttpErrorToastHandler.
        this.addSubscription(this.bindToLifecycle(
                AlbumImagePicker.pick(activity!!, 500, 500, null))
                .subscribe({
                    // A null or empty result is ignored, leaving the current photo unchanged.
                    if (it?.isNotEmpty() == true) {
                        applyRegion(it);
                    }
                }, HttpErrorToastHandler(this, true)));
    }

    /**
     * Edits the loaded application in place. If no application has been loaded, the values are
     * dropped but the list still refreshes.
     */
    private fun applyLocation(country: String?, province: String?, city: String?) {
        boardData?.guestApplication?.country = country;
        boardData?.guestApplication?.city = city;
        boardData?.guestApplication?.province = province;

        dismissLoading();
    }

    /**
     * Stores the picked image path as the application's photo, then redraws the list.
     */
    private fun applyRegion(path: String?) {
        boardData?.guestApplication?.photo = path;

        dismissLoading();
    }

    /**
     * Copies the application's editable fields into a ProfileUpdate. With a null application,
     * every field is null.
     */
    private fun buildApplicationRequest(application: CupidApplication?): Observable<CupidApplication> {
        val profileUpdate = ProfileUpdate();
        profileUpdate.setProvince(application?.province);
        profileUpdate.setCity(application?.city);
        profileUpdate.setCountry(application?.country);
        profileUpdate.setWeixin(application?.weixin);
        profileUpdate.setPhoto(application?.photo);
        profileUpdate.setOccupation(application?.occupation);
        // toInt runs only when height is present, so a missing height stays null.
        profileUpdate.setHeight(application?.height?.let { application?.height?.toInt() });
        profileUpdate.setFreeTime(application?.freeTime);

        return Flashdatev1NetManager.getInstance().createService(GuestApplicationApi::class.java)
                .submitGuestApplication(null, profileUpdate)
                .subscribeOn(Schedulers.io());
    }

    /**
     * On success, the submit click is recorded for analytics before GuestApplicationSubmitDialog
     * is shown. Errors go to HttpErrorToastHandler.
     */
    private fun submitApplication(application: CupidApplication?) {
        this.addSubscription(this.bindToLifecycle(this.buildApplicationRequest(application))
                .subscribe({
                    trackSubmit()
                    GuestApplicationSubmitDialog.newInstance().showDialog()
                }, HttpErrorToastHandler(this)))
    }

    private fun loadIfVisible() {
        // Example: after a failed config request, allLoaded is false, so the next resume with the
        // fragment visible starts a new load of all three requests.
        if (!this.allLoaded && this.isResumed && this.isVisible) {
            this.startLoading();
        }
    }

    private fun startLoading() {
        // A load already in flight makes this call a no-op, so repeated resumes cannot stack
        // requests.
        if (this.loading2) {
            return;
        }
        this.loading2 = true;
        // doAfterTerminate clears loading2 after either completion or error, so a later resume can
        // try again.
        this.addSubscription(this.bindToLifecycle(this.zipInitialData())
                .doAfterTerminate({ this.loading2 = false })
                .subscribe({ zipData3 -> applyZipData(zipData3); }, IgnoreThrowableAction()));
    }

    /**
     * zip emits once each of the three requests has emitted, combining them in argument order: top
     * list, config list, application. Each source turns its own error into a null item, so one
     * failure does not fail the whole zip. doOnError records that failure in the matching flag
     * first.
     */
    private fun zipInitialData(): Observable<Triple<List<TopMedia>?, List<CupidConfig>?, CupidApplication?>> {
        return Observable.zip(this.setupPlaceholderClicks()
                .doOnNext { this.listLoaded = true }
                .doOnError { this.listLoaded = false }
                .onErrorReturn { null },
                this.onPostSetup()
                        .doOnNext { this.boardLoaded = true }
                        .doOnError { this.boardLoaded = false }
                        .onErrorReturn { null },
                this.onLoadingChanged()
                        .doOnNext { this.applicationLoaded = true }
                        .doOnError { this.applicationLoaded = false }
                        .onErrorReturn { null },
                { lovePoolTopList, cupidConfigList, cupidApplication ->
                    Triple(lovePoolTopList, cupidConfigList, cupidApplication)
                });
    }

    private fun applyZipData(data: Triple<List<TopMedia>?,List<CupidConfig>?,CupidApplication?>) {
        this.boardData.loveTopList = data.first;
        this.boardData.cupidConfigList = data.second;
        // Fields are assigned even when null, so a failed request clears data kept from an earlier
        // load.
        this.boardData.guestApplication = data.third;

        // Example: the list and application succeed but the configs fail. boardLoaded is then
        // false, so allLoaded stays false.
        this.allLoaded = this.boardLoaded && this.listLoaded && this.applicationLoaded;

        dismissLoading();
    }

    /**
     * Fetches the love pool top list and unwraps the response's values. A null response maps to
     * null.
     */
    private fun setupPlaceholderClicks(): Observable<List<TopMedia>?> {
        var service = Mentorboardv1NetManager.getInstance().createService(BoardApi::class.java)
        return service
                .getLovePoolTop()
                .subscribeOn(Schedulers.io())
                .map { t -> t?.values };
    }

    /**
     * Fetches the cupid config list the same way.
     */
    private fun onPostSetup(): Observable<List<CupidConfig>?> {
        var service = Mentorboardv1NetManager.getInstance().createService(BoardApi::class.java)
        return service
                .getCupidConfig()
                .subscribeOn(Schedulers.io())
                .map { t -> t?.values };
    }

    /**
     * Fetches the stored guest application. Unlike the other two sources, the response is passed
     * through unmapped.
     */
    private fun onLoadingChanged(): Observable<CupidApplication?> {
        return Flashdatev1NetManager.getInstance().createService(GuestApplicationApi::class.java)
                .getGuestApplication(null)
                .subscribeOn(Schedulers.io())
    }

    /**
     * Redraws the list from boardData through the adapter's refresh. Nothing happens before the
     * recycler view exists, or when the adapter is not a GuestApplicationAdapter.
     */
    private fun dismissLoading() {
        if (recyclerView != null) {
            ((recyclerAdapter as? GuestApplicationAdapter)?.refresh())
        }
    }
}
