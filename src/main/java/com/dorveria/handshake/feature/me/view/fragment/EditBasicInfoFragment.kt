/*
 * Shows an editable list of the user's basic profile (avatar, nickname, gender, region, birthday,
 * introduction) and builds the update request from the rows that changed. On resume, until both
 * loads have succeeded, it fetches two sources in parallel and zips them. Their failures are
 * queued rather than fatal, the UserDetail is copied into formData, and rows are rebuilt from it.
 * RxBus events from this screen's adapter then change single rows. On save, fillRequest compares
 * each row with the value derived from formData and writes only differences into UserSettings.
 */
package com.dorveria.handshake.feature.me.view.fragment

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.dorveria.handshake.R
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.permission.AlbumImagePicker as ImagePicker
import com.dorveria.handshake.common.model.Pair
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.feature.login.view.fragment.LoginRelatedBrowserFragment
import com.dorveria.handshake.feature.profilecollector.view.fragment.LocationChooserFragment
import com.dorveria.handshake.mentorflashtalkv2.Mentorflashtalkv2NetManager
import com.dorveria.handshake.api2.AccountApi
import com.dorveria.handshake.model4.UserDetail
import com.dorveria.handshake.model4.UserSettings
import com.dorveria.handshake.mentorflashtalkv3.Mentorflashtalkv3NetManager
import com.dorveria.handshake.network.api2.TestApi
import com.dorveria.handshake.model5.TestItem
import com.dorveria.handshake.net.model.HttpErrorToastHandler
import com.dorveria.handshake.profile2.BasicInfo
import com.dorveria.handshake.profile2.SimpleEditorItem
import com.dorveria.handshake.profile.event.AvatarClickEvent
import com.dorveria.handshake.profile.event.BirthdayPickEvent
import com.dorveria.handshake.profile.event.DeleteImageAction
import com.dorveria.handshake.profile.event.GenderPickEvent
import com.dorveria.handshake.profile.event.LoginSuccessEvent
import com.dorveria.handshake.profile.event.ModifyNickNameEvent
import com.dorveria.handshake.profile.event.RegionChangedEvent
import com.dorveria.handshake.me.adapter.ProfileEditAdapter
import com.dorveria.handshake.tracking.SensorsEventParams
import rx.Observable
import rx.schedulers.Schedulers
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Collections
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * Rows are addressed by fixed ids 0–4 and 7, and those ids must agree across buildFields,
 * getDefaultItemValue, fillRequest and the update helpers.
 */
class EditBasicInfoFragment : SimpleListFragment() {

    companion object FACTORY {
        fun create(): EditBasicInfoFragment {
            return EditBasicInfoFragment()
        }

        // Other names callers open this screen by.
        fun newInstance(): EditBasicInfoFragment = create()

        /**
         * Returns the companion object itself, so callers can hold the factory as a value.
         */
        val factory: FACTORY get() = FACTORY
    }

    /**
     * Set by the mentor stream's doOnNext or doOnError before zip emits, then combined with
     * basicInfoSaved into isEdited.
     */
    private var mentorInfoLoaded = false

    private var agreementView: TextView? = null

    private var privacyView: TextView? = null

    /**
     * city, province and country are written only by RegionChangedEvent, and fillRequest sends
     * them for row 3.
     */
    private var city: String? = null

    private var province: String? = null

    private var country: String? = null

    /**
     * Holds the last UserDetail from the zip, which is null when that fetch failed.
     * DeleteImageAction is ignored while it is null.
     */
    private var mentorInfo: UserDetail? = null

    private var basicInfoSaved = false

    /**
     * Filled from doOnError inside the fetch streams and emptied by drainErrors in the subscriber.
     * The synchronized list covers the two sides running on different threads.
     */
    private val errorQueue = Collections.synchronizedList(mutableListOf<Throwable>())

    private var formData: BasicInfo? = null

    /**
     * Pops from the head until the queue is empty, so two failed fetches produce two toasts, in
     * the order they failed.
     */
    private fun drainErrors() {
        if (errorQueue.isNotEmpty()) {
            // 控制成员变量中包含报错的情况下展示报错toast
            var errorHandler = HttpErrorToastHandler(this@EditBasicInfoFragment)
            do {
                errorHandler.call(errorQueue.removeAt(0))
            } while (errorQueue.isNotEmpty())
        }
    }

    /**
     * Ids skip 5 and 6, and row 7 is never editable here. The result lands only in formItems, so
     * refreshAdapter must follow. Example: a birthday of 2 Jan 1990 shows as "1990年01月02日".
     */
    private fun buildFields() {
        val data = formData
        if (data == null) return
        val items = ArrayList<SimpleEditorItem>()

        items.add(SimpleEditorItem(
            id = 0,
            title = "头像",
            toastText = "头像不能为空",
            hint = null,
            content = data.avatar,
            isPassed = data.avatarPassed))

        items.add(SimpleEditorItem(
            id = 1,
            title = "昵称",
            toastText = "请填写昵称",
            hint = "请输入",
            content = data.nickname,
            isPassed = data.nickNamePassed))

        items.add(SimpleEditorItem(
            id = 2,
            title = "性别",
            toastText = "请选择性别",
            hint = "请选择",
            content = data.gender,
            isEditable = data.allowedToChangeGender))

        items.add(SimpleEditorItem(
            id = 3,
            title = "地区",
            toastText = "请填写城市",
            hint = "请选择",
            content = regionText(data)))

        items.add(SimpleEditorItem(
            id = 4,
            title = "生日",
            toastText = "请填写生日",
            hint = "请选择",
            content = formatDateCn(data.birthday),
            isEditable = data.allowedToChangeAge))

        items.add(SimpleEditorItem(
            id = 7,
            title = "个人简介",
            toastText = "请设置个人简介",
            hint = "请设置个人简介",
            content = data.description,
            isEditable = false))

        formItems = items.toTypedArray()
    }

    /**
     * Like the other update helpers, it changes the stored row value and then redraws only that
     * adapter position.
     */
    private fun updateGender(value: String?) {
        setItemValue(2, value)
        (recyclerView?.adapter as? ProfileEditAdapter)?.refreshItem(2)
    }

    private fun fetchMentorProfile(): Observable<UserDetail?> {
        return Mentorflashtalkv2NetManager.getInstance().create(AccountApi::class.java).getAccount(null).subscribeOn(Schedulers.io())
    }

    private fun updateNickname(value: String?) {
        setItemValue(1, value)
        (recyclerView?.adapter as? ProfileEditAdapter)?.refreshItem(1)
    }

    /**
     * Each stream records its success flag and queues its error, then turns the error into null so
     * zip still emits one pair. If the mentor fetch fails, the pair is (item, null), isEdited
     * stays false and the next onResume fetches again. Queued errors are shown only after
     * applyProfiles has run.
     */
    private fun fetchProfiles() {
        val basicObservable = fetchUserProfile().doOnNext { basicInfoSaved = true }.doOnError {
            basicInfoSaved = false
            errorQueue.add(it)
        }.onErrorReturn {
            null // 使用onErrorReturn 规避 zip 一个流出错导致整体都出错
        }
        val mentorObservable = fetchMentorProfile().doOnNext { mentorInfoLoaded = true }.doOnError {
            mentorInfoLoaded = false
            errorQueue.add(it)
        }.onErrorReturn {
            null // 使用onErrorReturn 规避 zip 一个流出错导致整体都出错
        }
        addSubscription(bindToLifecycle(Observable.zip(basicObservable, mentorObservable) { item: TestItem?, detail: UserDetail? ->
            Pair(
                item, detail)
        }).subscribe({
            applyProfiles(it)
            drainErrors()
        }, HttpErrorToastHandler(this)))
    }

    private fun fetchUserProfile(): Observable<TestItem?> {
        return Mentorflashtalkv3NetManager.getInstance().create(TestApi::class.java).getNewTestBanner(null).subscribeOn(Schedulers.io())
    }

    /**
     * Uses the tracker of the superclass, and is called once from onReadArguments.
     */
    private fun trackPageView() {
        tracker.pageName = "个人信息"
        tracker.track()
    }

    /**
     * Asks for a 500×500 image and does nothing when the fragment is detached. A null or empty
     * result leaves the avatar unchanged.
     */
    private fun pickAvatar() {
        val activity = activity ?: return
        addSubscription(bindToLifecycle(ImagePicker.pick(activity, 500, 500, null)).subscribe({
            if (!it.isNullOrEmpty()) {
                updateAvatar(it)
            }
        }, HttpErrorToastHandler(this, true)))
    }

    private fun refreshAdapter() {
        (recyclerView?.adapter as? ProfileEditAdapter)?.setItems(formItems)
    }

    /**
     * Every listener except RegionChangedEvent and IndexedLabel keeps only events whose
     * eventFilter equals hashId. That is the same value given to ProfileEditAdapter, so events
     * from other screens are dropped.
     */
    override fun onInitSubscriptions() {
        super.onInitSubscriptions()
        //更新头像
        addSubscription(bindToLifecycle(RxBus.observe(AvatarClickEvent::class.java)).filter {
            hashId == it.eventFilter
        }.subscribe({
            pickAvatar()
        }, IgnoreThrowableAction()))

        addSubscription(bindToLifecycle(RxBus.observe(DeleteImageAction::class.java)).filter {
            hashId == it.eventFilter
        }.subscribe({
            // Until a UserDetail has loaded there is nothing to pass to the chooser, so the event
            // is ignored.
            val mentorInfo = mentorInfo ?: return@subscribe
            LocationChooserFragment.newInstance(mentorInfo, null, true, true).show()
        }, IgnoreThrowableAction()))

        addSubscription(bindToLifecycle(RxBus.observe(RegionChangedEvent::class.java)).subscribe({
            // The event's province goes into province and its city into city; "--" or empty
            // becomes "". Unlike the picker events, this one is not filtered by hashId.
            country = it.country
            province = if (!it.province.isNullOrEmpty() && it.province != "--") it.province else ""
            city = if (!it.city.isNullOrEmpty() && it.city != "--") it.city else ""
            // saveLocation has to update formData before regionText reads it, or the row would
            // show the old region.
            saveLocation(this.country, province, city)
            updateRegion(regionText(formData))
        }, IgnoreThrowableAction()))

        addSubscription(bindToLifecycle(RxBus.observe(GenderPickEvent::class.java)).filter {
            hashId == it.eventFilter
        }.subscribe({
            updateGender(it.gender)
        }, IgnoreThrowableAction()))

        addSubscription(bindToLifecycle(RxBus.observe(BirthdayPickEvent::class.java)).filter {
            hashId == it.eventFilter
        }.subscribe({
            updateBirthday(it.date)
        }, IgnoreThrowableAction()))

        addSubscription(bindToLifecycle(RxBus.observe(ModifyNickNameEvent::class.java)).filter {
            hashId == it.eventFilter
        }.subscribe({
            updateNickname(it.nickName)
        }, IgnoreThrowableAction()))


        // Not filtered by hashId, so any IndexedLabel on the bus replaces the introduction row.
        addSubscription(bindToLifecycle(RxBus.observe(IndexedLabel::class.java)).subscribe({
            updateIntro(it.label)
        }, IgnoreThrowableAction()))
    }

    /**
     * Returns exactly what the superclass returns.
     */
    override fun setupCloseButton(): Boolean {
        if (!super.setupCloseButton()) {
            return false
        }
        return true
    }

    /**
     * Returns a one-element list holding row 0's current value, or an empty list when no avatar is
     * set.
     */
    override fun setupSaveButton(): List<String> {
        val content = ArrayList<String>()
        val avatar = getItemValue(0)
        if (!avatar.isNullOrEmpty()) {
            content.add(avatar)
        }
        return content
    }

    /**
     * Gives the baseline that fillRequest compares each row against. Birthday uses the same
     * pattern as buildFields, so an untouched birthday compares equal. For id 3 the baseline is
     * formData.city alone.
     */
    override fun getDefaultItemValue(id: Int): String? {
        return when (id) {
            0 -> {
                formData?.avatar
            }
            1 -> {
                formData?.nickname
            }
            2 -> {
                formData?.gender
            }
            3 -> {
                formData?.city
            }
            4 -> {
                formatDateCn(formData?.birthday)
            }
            else -> {
                null
            }
        }
    }

    /**
     * While isEdited is false, every resume schedules a fetch 300 ms later, tied to the lifecycle.
     * Once both sources have loaded, later resumes keep the rows the user is editing.
     */
    override fun onResume() {
        super.onResume()
        if (!isEdited) {
            addSubscription(bindToLifecycle(Observable.timer(300, TimeUnit.MILLISECONDS)).subscribe({
                fetchProfiles()
            }, IgnoreThrowableAction()))
        }
    }

    /**
     * Also writes into mentorInfo, which is later handed to LocationChooserFragment.
     */
    private fun updateIntro(introduction: String?) {
        mentorInfo?.description = introduction
        setItemValue(7, introduction)
        (recyclerView?.adapter as? ProfileEditAdapter)?.refreshItem(7)
    }

    /**
     * Marks the avatar as passed in formData, so a later buildFields no longer shows it as
     * rejected.
     */
    private fun updateAvatar(path: String) {
        formData?.avatarPassed = true
        setItemValue(0, path)
        (recyclerView?.adapter as? ProfileEditAdapter)?.refreshItem(0)
    }

    private fun updateBirthday(date: Date?) {
        setItemValue(4, formatDateCn(date))
        (recyclerView?.adapter as? ProfileEditAdapter)?.refreshItem(4)
    }

    /**
     * Either target may be null, and its apply block is then skipped.
     */
    private fun saveLocation(country: String?, province: String?, city: String?) {
        mentorInfo?.apply {
            this.country = country
            this.province = province
            this.city = city
        }
        formData?.apply {
            this.country = country
            this.province = province
            this.city = city
        }
    }

    /**
     * If data was already loaded (isEdited), the rows are restored from formItems here, because
     * onResume will not fetch again.
     */
    override fun onInitViews(savedInstanceState: Bundle?) {
        super.onInitViews(savedInstanceState)
        setTitle("个人信息")
        recyclerView?.adapter = ProfileEditAdapter(hashId)
        if (isEdited) {
            refreshAdapter()
        }

        agreementView = findViewById(R.id.txt_agreement) as TextView?
        privacyView = findViewById(R.id.txt_privacy) as TextView?

        agreementView?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(viewId: Int, view: View) {
                LoginRelatedBrowserFragment.newInstance("https://app.example/webview/agreement").show()
            }
        })

        privacyView?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(viewId: Int, view: View) {
                LoginRelatedBrowserFragment.newInstance("https://app.example/webview/privacy").show()
            }
        })
    }

    /**
     * Creates the empty BasicInfo that every later step fills. Before this, formData is null and
     * buildFields does nothing.
     */
    override fun onReadArguments(arguments: Bundle?) {
        super.onReadArguments(arguments)
        formData = BasicInfo()
        trackPageView()
    }

    private fun updateRegion(address: String?) {
        setItemValue(3, address)
        (recyclerView?.adapter as? ProfileEditAdapter)?.refreshItem(3)
    }

    /**
     * Order matters: the flags were set before zip emitted, applyUserDetail must fill formData
     * before buildFields reads it, and applyItem adds the banner after setItems has replaced the
     * rows.
     */
    private fun applyProfiles(pair: Pair<TestItem?, UserDetail?>) {
        isEdited = mentorInfoLoaded && basicInfoSaved
        mentorInfo = pair.second
        applyUserDetail(pair.second)
        buildFields()
        refreshAdapter()
        applyItem(pair.first)
    }

    private fun applyItem(itemData: TestItem?) {
        (recyclerView?.adapter as? ProfileEditAdapter)?.addTestBanner(itemData)
    }

    /**
     * A null detail clears every field and leaves gender as "". Both review flags become passed
     * and both change permissions become true. Also used after submit, so the defaults match what
     * was saved.
     */
    private fun applyUserDetail(detail: UserDetail?) {
        val info = formData ?: return
        info.avatar = detail?.avatar
        info.nickname = detail?.nickname
        info.gender = genderText(detail?.gender)
        info.country = detail?.country
        info.province = detail?.province
        info.city = detail?.city
        info.birthday = parseBirthday(detail?.birthday)
        info.avatarPassed = !isRejected(detail?.avatarReviewStatus)
        info.nickNamePassed = !isRejected(detail?.nicknameReviewStatus)
        info.allowedToChangeAge = detail?.isAllowedToChangeAge ?: true
        info.allowedToChangeGender = detail?.isAllowedToChangeGender ?: true
        info.description = detail?.description
    }

    /**
     * "中国" with province "浙江" and city "杭州" gives "浙江 杭州". A null or empty country gives the raw
     * city. Any other country gives "country city", falling back to "country province", then the
     * country alone.
     */
    private fun regionText(info: BasicInfo?): String? {
        if (info == null) {
            return null
        }
        return when (info.country) {
            "中国" -> chinaRegionText(info)
            null, "" -> info.city
            else -> foreignRegionText(info)
        }
    }

    private fun countryText(info: BasicInfo): String {
        return info.country ?: ""
    }

    private fun foreignRegionText(info: BasicInfo): String {
        return if (!info.city.isNullOrBlank() && info.city != "--") {
            countryText(info) + " " + info.city
        } else if (!info.province.isNullOrBlank() && info.province != "--") {
            countryText(info) + " " + info.province
        } else {
            countryText(info)
        }
    }

    // 国内地区显示为“省 市”，没有城市时只显示省份
    private fun chinaRegionText(info: BasicInfo): String {
        var text = ""
        if (!info.city.isNullOrBlank() && info.city != "--") {
            if (!info.province.isNullOrBlank() && info.province != "--") {
                text = info.province + " " + info.city
            }
        } else {
            text = info.province ?: ""
        }
        return text
    }

    private fun formatDateCn(date: Date?): String {
        if (date == null) {
            return ""
        }
        return SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA).format(date)
    }

    private fun formatDateSlash(date: Date?): String {
        if (date == null) {
            return ""
        }
        return SimpleDateFormat("yyyy/MM/dd", Locale.CHINA).format(date)
    }

    /**
     * Turns "1990年01月02日" into "1990/01/02" for the request. SimpleDateFormat.parse throws
     * ParseException for text not in that pattern.
     */
    private fun formatBirthdayCn(birthday: String?): String {
        val date = SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA).parse(birthday)
        return formatDateSlash(date)
    }

    private fun parseBirthday(value: String?): Date? {
        var pattern = "yyyy/MM/dd"
        var birthday = value
        // A value with "年" is parsed with the Chinese pattern, with "日" appended when missing, such
        // as "1990年01月02"; otherwise the "1990/01/02" pattern is used. Null or
        // blank gives null.
        if (birthday != null && birthday.contains("年")) {
            if (birthday.last().toString() != "日") {
                birthday = birthday + "日"
            }
            pattern = "yyyy年MM月dd日"
        }
        val format = SimpleDateFormat(pattern, Locale.CHINA)
        return if (!birthday.isNullOrBlank()) format.parse(birthday) else null
    }

    /**
     * "男" gives 1 and "女" gives 0. Anything else, including "" from genderText, gives 2.
     */
    private fun genderToCode(gender: String?): Int {
        if (gender?.equals("男") == true) {
            return 1
        } else if (gender?.equals("女") == true) {
            return 0
        }
        return 2
    }

    private fun genderText(gender: Int?): String {
        return when (gender) {
            1 -> "男"
            0 -> "女"
            else -> ""
        }
    }

    /**
     * Only the exact string "rejected" counts, so null or any other status is treated as passed.
     */
    private fun isRejected(value: String?): Boolean {
        return "rejected" == value
    }

    /**
     * The avatar row is always checked by applyAvatar. Other rows are sent only when
     * equalsOrBothEmpty says their content differs from the default. Row 7 and unknown ids match
     * no branch. Row 3 sends the fields from the last RegionChangedEvent, not the row's text.
     */
    override fun fillRequest(updateUserInfo: UserSettings, imageUriList: List<String>?) {
        val items = formItems
        if (items != null) {
            for (item in items) {
                if (item.id == 0) {
                    applyAvatar(item, imageUriList, updateUserInfo)
                } else if (!equalsOrBothEmpty(item.content, getDefaultItemValue(item.id))) {
                    when (item.id) {
                        1 -> {
                            updateUserInfo.setUserNickname(item.content)
                        }
                        2 -> {
                            updateUserInfo.setGender(genderToCode(item.content))
                        }
                        3 -> {
                            updateUserInfo.setCountry(country)
                            updateUserInfo.setProvince(province)
                            updateUserInfo.setCity(city)
                        }
                        4 -> {
                            updateUserInfo.setBirthday(formatBirthdayCn(item.content))
                        }
                    }
                }
            }
        }
    }

    /**
     * Uses only the first URI, and only when the list is non-empty and differs from the row's
     * content.
     */
    private fun applyAvatar(item: SimpleEditorItem, imageUriList: List<String>?, updateInfo: UserSettings) {
        val avatar = item.content
        if (imageUriList != null && !imageUriList.isNullOrEmpty() && !equalsOrBothEmpty(avatar, imageUriList[0])) {
            updateInfo.setUserAvatar(imageUriList[0])
        }
    }

    /**
     * Refreshes formData from the saved profile so later change checks compare against it, then
     * announces success on the bus.
     */
    override fun onSubmitted(profile: UserDetail) {
        applyUserDetail(profile)
        RxBus.post(LoginSuccessEvent())
    }
}
