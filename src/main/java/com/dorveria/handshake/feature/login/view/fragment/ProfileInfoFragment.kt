/*
 * Hosts a profile form for nickname, gender, birthday, location and avatar, backed by one mutable
 * UserDetail that the adapter renders. Editor screens post RxBus events tagged with this
 * fragment's hashId; the subscriptions change fields of userInfo in place and call refreshView. A
 * gender-based default avatar is fetched once, split by gender and picked at random, and a later
 * gender change re-picks only while pendingCheck is false. Submission copies userInfo into
 * UserSettings and sends it through AccountApi, then either posts the page id or opens the outlook
 * guide, depending on isFromRegister.
 */
package com.dorveria.handshake.feature.login.view.fragment

import android.os.Bundle
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import com.dorveria.handshake.R
import com.dorveria.handshake.api2.AccountApi
import com.dorveria.handshake.model4.UserDetail
import com.dorveria.handshake.model4.UserSettings
import com.dorveria.handshake.network4.RetrofitClient
import com.dorveria.handshake.boards.api.BoardApi
import com.dorveria.handshake.boards.model.Board
import com.dorveria.handshake.boards.model.UserProfile
import com.dorveria.handshake.boards.BoardsClient
import com.dorveria.handshake.common.BackPressHandler
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.model.holder.CustomTag
import com.dorveria.handshake.common.permission.AlbumImagePicker
import com.dorveria.handshake.common.view.dialogfragment.MessageDialogFragment
import com.dorveria.handshake.common.view.fragment.FDSwipeRefreshListFragment
import com.dorveria.handshake.feature.outlook.view.fragment.OutlookGuideFragment
import com.dorveria.handshake.feature.profilecollector.view.fragment.LocationChooserFragment
import com.dorveria.handshake.holder.IntHolder
import com.dorveria.handshake.net.model.HttpErrorToastHandler
import com.dorveria.handshake.profile.event.AvatarClickEvent
import com.dorveria.handshake.profile.event.BirthdayPickEvent
import com.dorveria.handshake.profile.event.DeleteImageAction
import com.dorveria.handshake.profile.event.ModifyNickNameEvent
import com.dorveria.handshake.analytics.SensorsTracker
import com.dorveria.handshake.events.GenderPickEvent
import com.dorveria.handshake.events.IntValueEvent
import com.dorveria.handshake.events.MutableGenderEvent
import com.dorveria.handshake.component.region.data.event.StringCallback
import com.dorveria.handshake.adapter.CompleteUserinfoAdapter
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Func1
import rx.schedulers.Schedulers
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class ProfileInfoFragment : FDSwipeRefreshListFragment<CompleteUserinfoAdapter>(), BackPressHandler {

    companion object Factory {

        /**
         * @param pageIdKey       非注册流程提交成功后随事件发出的页面 id
         */
        fun newInstance(isFromRegister: Boolean, userInfo: UserDetail?, pageIdKey: Int = -1): ProfileInfoFragment {
            // The profile travels as JSON because Bundle cannot hold a UserDetail directly; a null
            // userInfo becomes the JSON literal null, and pageIdKey falls back to -1 when the
            // caller omits it.
            val args = Bundle()
            args.putBoolean("is_from_register", isFromRegister)
            args.putString("user_info", Gson().toJson(userInfo))
            args.putInt("page_id_key", pageIdKey)
            val profileInfoFragment = ProfileInfoFragment()
            profileInfoFragment.arguments = args
            return profileInfoFragment
        }
    }

    /**
     * The draft being edited. Update methods set its fields rather than assigning a new object.
     */
    private var userInfo: UserDetail? = null
    private var loadingDialog: MessageDialogFragment? = null
    /**
     * Stays null if the argument was never read; null takes the same branches as true in
     * onBackPressed and in the submit success handler.
     */
    private var isFromRegister: Boolean? = null
    private var savedUserInfo: UserDetail? = null
    /**
     * The whole default-avatar list from the last successful load. Null or empty makes the next
     * MutableGenderEvent fetch again.
     */
    private var allItems: List<UserProfile?>? = null
    private var firstTypeOptions: List<UserProfile?>? = null
    private var secondTypeOptions: List<UserProfile?>? = null
    /**
     * Null until an avatar source is chosen. It is true after an album pick and false after a
     * default avatar is chosen, and only false lets a gender change re-pick a default avatar.
     */
    private var pendingCheck: Boolean? = null
    /**
     * Guards loadOptions against overlapping requests; it is reset on both success and error.
     */
    private var isLoading = false
    /**
     * Requested width and height, in the picker's units, for the album image.
     */
    private val avatarSize = 500

    override fun onReadArguments(arguments: Bundle?) {
        super.onReadArguments(arguments)
        setRefreshMode("refresh")
        // An empty UserDetail is kept when the argument is missing, is the JSON literal null, or
        // fails to parse, because the JsonSyntaxException is swallowed.
        userInfo = UserDetail()
        try {
            savedUserInfo = Gson().fromJson<UserDetail>(getArguments()?.getString("user_info"), object : TypeToken<UserDetail>() {

            }.type)
        } catch (e: JsonSyntaxException) {
        }

        if (savedUserInfo != null) {
            userInfo = savedUserInfo
            // refreshView does nothing while recyclerView is null, so this only matters if the
            // view already exists.
            refreshView()
        }
        tracker.pageName = "填写个人资料"
        tracker.track()
        isFromRegister = getArguments()?.getBoolean("is_from_register")
    }

    override fun getAnimationAttrs(): IntArray {
        return intArrayOf(0, 0, 0, 0)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_complete_userinfo_layout
    }

    override fun onInitSubscriptions() {
        super.onInitSubscriptions()
        addSubscription(bindToLifecycle<AvatarClickEvent>(RxBus.observe(AvatarClickEvent::class.java))
                .filter({ hashId.equals(it.eventFilter) })
                .subscribe({ this.pickAvatar() }, IgnoreThrowableAction()))
        // Besides matching hashId, this filter also drops events whose eventFilter is null.
        addSubscription(bindToLifecycle<ModifyNickNameEvent>(RxBus.observe(ModifyNickNameEvent::class.java))
                .filter({ it?.eventFilter != null && hashId.equals(it?.eventFilter) })
                .subscribe({ this.updateText(it?.nickName) }, IgnoreThrowableAction()))
        addSubscription(bindToLifecycle<GenderPickEvent>(RxBus.observe(GenderPickEvent::class.java))
                .filter({ hashId.equals(it.eventFilter) })
                .subscribe({
                    updateGender(it.gender)
                    // Pressing a gender swaps in a random default avatar for that gender only when
                    // the current avatar came from the default list.
                    if (pendingCheck == false) selectRandomOption(it.gender)
                }, IgnoreThrowableAction()))
        addSubscription(bindToLifecycle<DeleteImageAction>(RxBus.observe(DeleteImageAction::class.java))
                .filter({ hashId.equals(it.eventFilter) })
                .subscribe({ userInfo?.let { LocationChooserFragment.newInstance(it, null, true, false).postShowEvent() } }, IgnoreThrowableAction()))
        // This subscription has no hashId filter, so any StringCallback on the bus sets the
        // location here.
        addSubscription(bindToLifecycle<StringCallback>(RxBus.observe(StringCallback::class.java))
                .subscribe({ updateLocation(it?.country, it?.province, it?.city) }, IgnoreThrowableAction()))
        addSubscription(bindToLifecycle<BirthdayPickEvent>(RxBus.observe(BirthdayPickEvent::class.java))
                .filter({ hashId.equals(it?.eventFilter) })
                .subscribe({ updateBirthday(it.date) }, IgnoreThrowableAction()))
        addSubscription(bindToLifecycle<IntValueEvent>(RxBus.observe(IntValueEvent::class.java))
                .filter({ hashId.equals(it?.value) })
                .subscribe({ setupPlaceholderClicks() }, IgnoreThrowableAction()))
        addSubscription(bindToLifecycle<MutableGenderEvent>(RxBus.observe(MutableGenderEvent::class.java))
                .filter({ hashId.equals(it?.eventFilter) })
                .subscribe({
                    // The click is tracked before validation, so it is recorded even when no
                    // gender is set yet.
                    onLoadingChanged()
                    // The check uses the draft's gender, but the avatar pick below uses the gender
                    // carried by the event.
                    if (userInfo?.gender != 0 && userInfo?.gender != 1) {
                        showShortToast("请先选择性别")
                        return@subscribe
                    }
                    pendingCheck = false
                    if (allItems == null || allItems!!.isEmpty()) {
                        loadOptions(it?.gender)
                    } else {
                        selectRandomOption(it?.gender)
                    }
                }, IgnoreThrowableAction()))
    }

    /**
     * Returning false lets the caller go on with its own back handling after goBack. Returning
     * true consumes the press and shows the outlook guide instead.
     */
    override fun onBackPressed(): Boolean {
        if (isFromRegister == false) {
            goBack()
        } else {
            OutlookGuideFragment.newInstance().postShowEvent()
            return true
        }
        return false
    }

    override fun onReset() {
        super.onReset()
        // Announces this fragment's class name on the bus on each reset.
        RxBus.post<CustomTag>(CustomTag(className))
    }

    override fun onInitViews(savedInstanceState: Bundle?) {
        super.onInitViews(savedInstanceState)
        // The list is a static form, so pull-to-refresh is switched off.
        refreshLayout.isEnabled = false
    }

    override fun createAdapter(): CompleteUserinfoAdapter {
        // The adapter gets the userInfo reference current at creation time, along with hashId and
        // isFromRegister.
        return CompleteUserinfoAdapter(userInfo, hashId, isFromRegister)
    }

    private fun updateLocation(country: String?, province: String?, city: String?) {
        userInfo?.country = country
        userInfo?.province = province
        userInfo?.city = city
        refreshView()
    }

    private fun updateBirthday(date: Date?) {
        val birthday = formatDate(date)
        userInfo?.birthday = birthday
        refreshView()
    }

    private fun updateText(text: String?) {
        userInfo?.nickname = text
        refreshView()
    }

    private fun updateGender(value: Int?) {
        userInfo?.gender = value
        refreshView()
    }


    private fun refreshView() {
        if (recyclerView != null) {
            adapter?.refresh()
        }
    }

    /**
     * Formats the date as zero-padded year/month/day with slashes. Null becomes an empty string,
     * which is what gets stored as the birthday.
     */
    private fun formatDate(date: Date?): String {
        val dateFormat = SimpleDateFormat("yyyy/MM/dd", Locale.CHINA)
        return if (date != null) {
            dateFormat.format(date)
        } else {
            ""
        }
    }

    private fun updateAvatar(url: String?) {
        userInfo?.avatar = url
        refreshView()
    }

    /**
     * Builds the update payload from the draft and submits it. The dialog is dismissed in
     * doOnTerminate, so it closes on both success and error.
     */
    private fun setupPlaceholderClicks() {
        loadingDialog = MessageDialogFragment.newInstance()
        loadingDialog?.logLifecycle("正在提交")
        loadingDialog?.show()
        val settings = UserSettings().apply {
            city = userInfo?.city
            setBirthday(userInfo?.birthday)
            province = userInfo?.province
            country = userInfo?.country
            setGender(userInfo?.gender)
            setUserNickname(userInfo?.nickname)
            setUserAvatar(userInfo?.avatar)
        }

        // The network call runs on the io scheduler and delivers on the main thread, so the UI
        // work in subscribe is safe there; errors are shown as toasts.
        addSubscription(bindToLifecycle(RetrofitClient.getInstance().create(AccountApi::class.java)
                .updateAccount(null, settings))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnTerminate { loadingDialog?.dismissAllowingStateLoss() }
                .subscribe({
                    if (isFromRegister == false) {
                        // When the fragment was created without a pageIdKey, this posts -1.
                        RxBus.post<IntHolder>(IntHolder(arguments?.getInt("page_id_key")))
                    } else {
                        OutlookGuideFragment.newInstance().postShowEvent()
                    }
                }, HttpErrorToastHandler(this)))
    }

    private fun pickAvatar() {
        // A null or empty result leaves the avatar unchanged. A real pick marks pendingCheck true
        // so later gender changes keep the chosen image.
        addSubscription(bindToLifecycle(AlbumImagePicker.pickImage(activity!!, avatarSize, avatarSize, null))
                .subscribe({
                    if (!it.isNullOrEmpty()) {
                        updateAvatar(it)
                        pendingCheck = true
                    }
                }, HttpErrorToastHandler(this, true)))
    }

    private fun loadOptions(gender: Int?) {

        if (isLoading) return
        isLoading = true
        // The result replaces all three cached lists at once. Entries whose gender is neither 0
        // nor 1 stay in allItems but land in neither split list.
        addSubscription(bindToLifecycle<List<UserProfile?>?>(onPostSetup())
                .doOnTerminate { isLoading = false }
                .subscribe({
                    allItems = it
                    firstTypeOptions = allItems?.filter { it?.gender == 0 }.let { it ?: return@let null }
                    secondTypeOptions = allItems?.filter { it?.gender == 1 }.let { it ?: return@let null }
                    selectRandomOption(gender)
                }, HttpErrorToastHandler(this)))
    }

    /**
     * Only genders 0 and 1 do anything, and an empty pool leaves the avatar alone. With three
     * options, random() picks an index from 0 to 2, each equally likely.
     */
    private fun selectRandomOption(gender: Int?) {
        when (gender) {
            0 -> if (!firstTypeOptions.isNullOrEmpty()) {
                val index = (0 until firstTypeOptions?.size!!).random()
                updateAvatar(firstTypeOptions?.get(index)?.avatar)
            }
            1 -> if (!secondTypeOptions.isNullOrEmpty()) {
                val index = (0 until secondTypeOptions?.size!!).random()
                updateAvatar(secondTypeOptions?.get(index)?.avatar)
            }
        }
    }

    private fun onPostSetup(): Observable<List<UserProfile?>?> {
        // Fetches the system default avatars on io, unwraps each Board to its values, then
        // delivers on the main thread for loadOptions.
        return BoardsClient.getInstance().createService<BoardApi>(BoardApi::class.java).systemDefaultAvatar
            .subscribeOn(Schedulers.io()).map(ListExtractor).observeOn(AndroidSchedulers.mainThread())
    }

    private fun onLoadingChanged() {
        SensorsTracker.trackPageClick(tracker.pageName, mutableMapOf<String,Any>("element_content" to "系统默认头像"))
    }

    object ListExtractor : Func1<Board<UserProfile>, List<UserProfile?>?> {
        /**
         * A null board maps to a null list, which loadOptions stores as allItems, so the next
         * request loads again.
         */
        override fun call(board: Board<UserProfile>?) = board?.values
    }
}
