/*
 * Handles a conference chat message that asks invited users to change room or topic: it checks the
 * active conference state and whether the current user is listed, brings up the group chat screen,
 * and 300 ms later shows a confirm dialog. A confirmed choice drives an RxJava 1 chain. That chain
 * marks the conference busy, calls the change-room or change-topic API on the io scheduler, waits
 * for the conference, pops the group chat fragment and, for a room change, enters the new
 * conference. Topic answers also claim a seat card, and a failed room change falls back to a
 * notice that claims one and opens the listening-room list. Group chat fragments are found by a
 * tag built from topicId and roomChatId, and that format must match in all three places it is
 * built.
 */
package com.dorveria.handshake.chat.listener

import android.content.Context
import androidx.fragment.app.Fragment
import com.hyphenate.chat.EMMessage
import com.dorveria.handshake.R
import com.dorveria.handshake.common.DebugLog
import com.dorveria.handshake.common.model.Pair
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction
import com.dorveria.handshake.common.view.activity.GKActivity
import com.dorveria.handshake.feature.conference.controller.helper.ConferenceHelper
import com.dorveria.handshake.feature.conference.controller.helper.VoiceChatFloatingViewHelper
import com.dorveria.handshake.feature.common.model.helper.UserSession
import com.dorveria.handshake.feature.groupchat.view.fragment.GroupChatDetailFragment
import com.dorveria.handshake.feature.maskedball.model.chat.fetchTopicDetail
import com.dorveria.handshake.feature.maskedball.view.dialog.confirm.ConfirmDialog
import com.dorveria.handshake.feature.maskedball.view.dialog.confirm.NoticeDialog
import com.dorveria.handshake.feature.visitor.listing.ListenRoomListFragment
import com.dorveria.handshake.model4.TopicDetail2
import com.dorveria.handshake.model4.OkFlag
import com.dorveria.handshake.mentorflashtalkv3.Mentorflashtalkv3NetManager
import com.dorveria.handshake.network.api2.ApplicationApi
import com.dorveria.handshake.model5.OkResponse as ApiResponseOk
import com.dorveria.handshake.model5.ChatStatus
import com.dorveria.handshake.net.model.ErrorResponse as ApiError
import com.dorveria.handshake.net.model.HttpErrorToastHandler
import com.dorveria.handshake.room.model.RoomState
import com.dorveria.handshake.module.me.helper.FlashtalkUtils
import com.dorveria.handshake.analytics.SensorsTracker
import com.dorveria.handshake.analytics.DurationUtils
import rx.Observable
import rx.functions.Action0
import rx.functions.Action1
import rx.functions.Func1
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import java.util.HashMap
import java.util.concurrent.TimeUnit

object InactivityRoomHelper {

  /**
   * Timer callback that ignores the tick value and shows the change dialog with the captured
   * arguments.
   */
  private class DelayedRetryAction(private val activity: GKActivity, private val changeRoom: Boolean, private val topicId: String?, private val applicationId: String?, private val roomChatId: String?) : Action1<Long> {

    override fun call(aLong: Long?) {
      showChangeRoomDialog(activity, changeRoom, topicId, applicationId, roomChatId)
    }
  }

  /**
   * Entry point for a conference message; nothing is shown unless the conference state holds a
   * topic and token, the user is listed and the message has all three text attributes.
   */
  fun onConferenceMessage(activity: GKActivity?, message: EMMessage?) {
    logMessage(message)

    // The op only picks the mode: "gk_choose_room" means change room, and any other value,
    // including null, means change topic.
    val conferenceOp = message?.getStringAttribute("gk_conference_op", null)

    // The ids come from the live conference state, not from the message; the message's own
    // gk_topic_id is only logged.
    val topicId = ConferenceHelper.conferenceState?.topicId
    val applicationId = ConferenceHelper.conferenceState?.token

    if (topicId.isNullOrEmpty() || applicationId.isNullOrEmpty()) {
      DebugLog.debug(TAG, "arguments 'topicId' and 'applicationId' " + "should neither null nor empty!")
      return
    }

    // These texts only gate the flow; the dialog itself uses string resources.
    val content = message?.getStringAttribute("gk_content", null)
    val confirmText = message?.getStringAttribute("gk_button_confirm", null)
    val cancelText = message?.getStringAttribute("gk_button_cancel", null)

    val invited = isUserInvited(message)
    if (invited && !content.isNullOrEmpty() && !confirmText.isNullOrEmpty() && !cancelText.isNullOrEmpty()) {
      openGroupChatFragment(activity, topicId, applicationId, message?.to)

      delayChangeRoom(
        activity, "gk_choose_room" == conferenceOp, topicId,
        applicationId, message?.to
      )
    }
  }

  /**
   * Dumps the conference attributes to the debug log so a received message can be inspected.
   */
  private fun logMessage(message: EMMessage?) {

    val conferenceOp = message?.getStringAttribute("gk_conference_op", null)
    val topicId = message?.getStringAttribute("gk_topic_id", null)
    val content = message?.getStringAttribute("gk_content", null)
    val confirmText = message?.getStringAttribute("gk_button_confirm", null)
    val cancelText = message?.getStringAttribute("gk_button_cancel", null)
    val msg = """
            -----------------
            gk_conference_op -> $conferenceOp
            topicId -> $topicId
            content -> $content
            confirmText -> $confirmText
            cancelText -> $cancelText
            -----------------
            """
    DebugLog.debug(TAG, msg)
  }

  /**
   * Returns true when any element of the "gk_user_ids" JSON array equals the signed-in uid; a
   * missing array, an empty array or a null or empty uid gives false.
   */
  private fun isUserInvited(message: EMMessage?): Boolean {

    var invited = false
    val array = message?.getJSONArrayAttribute("gk_user_ids")
    val size = array?.length() ?: 0
    val account = UserSession.account
    val uid = account?.uid
    if (size > 0 && !uid.isNullOrEmpty()) {
      for (i in 0 until size) {
        // Matching uses equals against the uid String, so only string elements can match.
        if (uid == array?.get(i)) {
          invited = true
          break
        }
      }
    }

    return invited
  }

  /**
   * Shows the group chat for this topic and room. If none exists under the tag, it creates one
   * from the conference chatId, and skips that when the chatId is empty. If one exists but is not
   * on top, it pops back to it and keeps it.
   */
  private fun openGroupChatFragment(activity: GKActivity?, topicId: String, applicationId: String, roomChatId: String?) {
    // Same tag format as getChatRoomState and PopGroupChatAction; changing one breaks the lookups
    // in the others.
    val fragmentTag = (GroupChatDetailFragment::class.java.name + "@topic:" + topicId
            + ",roomChatId:" + roomChatId)
    var fragment: Fragment? = null
    if (activity != null) {
      fragment = activity.supportFragmentManager?.findFragmentByTag(fragmentTag)
    }
    if (fragment == null) {
      val chatId = ConferenceHelper.conferenceState?.chatId
      if (!chatId.isNullOrEmpty()) {
        GroupChatDetailFragment.newInstance(
          topicId = topicId,
          applicationId = applicationId,
          chatId = chatId
        ).show()
      }
    } else {
      val currentFragment = activity?.currentFragment
      if (fragmentTag != currentFragment?.tag) {
        with(VoiceChatFloatingViewHelper) {
          activity?.popBackStack(fragmentTag, false) }
      }
    }
  }

  /**
   * Clears any earlier dialog, then waits 300 ms before showing the change dialog; the timer is
   * bound to the activity lifecycle and its errors are ignored.
   */
  private fun delayChangeRoom(
    activity: GKActivity?, changeRoom: Boolean, topicId: String?,
    applicationId: String?, roomChatId: String?
  ) {
    // Removes the fragment under TAG, the tag these dialogs are shown with, so a repeated message
    // does not stack a second dialog.
    removeInactivityFragment(activity)
    if (activity != null) {
      activity.addSubscription(
        activity.bindLifecycle(Observable.timer(300, TimeUnit.MILLISECONDS))
          .subscribe(
            DelayedRetryAction(
              activity, changeRoom, topicId,
              applicationId, roomChatId
            ), IgnoreThrowableAction()
          )
      )
    }
  }

  /**
   * Passes roomChatId in the applicationId slot of buildChangeRoomDialog, which forwards it to
   * ChangeResultFunc and then to trackRoomAction as its roomChatId. ChangeRoomAction then runs on
   * every answer before any filtering.
   */
  private fun getChangeRoomChoice(activity: GKActivity?, topicId: String?, applicationId: String?, roomChatId: String?, changeRoom: Boolean): Observable<Boolean> {
    return buildChangeRoomDialog(activity, topicId, roomChatId, changeRoom)
      .doOnNext(ChangeRoomAction(changeRoom, activity, topicId, applicationId, roomChatId))
  }

  /**
   * Picks the change-room or change-topic strings, shows a ConfirmDialog under TAG and emits the
   * user's answer after tracking it. With no activity or resources it emits an error instead.
   */
  private fun buildChangeRoomDialog(activity: GKActivity?, topicId: String?, applicationId: String?, changeRoom: Boolean): Observable<Boolean> {
    val resources = activity?.resources
    if (activity != null && resources != null) {
      val title: String
      val subTitle: String
      val positive: String
      val negative: String
      if (changeRoom) {
        title = resources.getString(R.string.text_change_room_title)
        subTitle = resources.getString(R.string.text_change_room_sub_title)
        positive = resources.getString(R.string.text_change_room_positive)
        negative = resources.getString(R.string.text_change_room_negative)
      } else {
        title = resources.getString(R.string.text_change_topic_title)
        subTitle = resources.getString(R.string.text_change_topic_sub_title)
        positive = resources.getString(R.string.text_change_topic_positive)
        negative = resources.getString(R.string.text_change_topic_negative)
      }
      return ConfirmDialog.newInstance(title, subTitle, positive, negative)
        .showForResultWithTag(TAG)
        .map(ChangeResultFunc(changeRoom, title, subTitle, positive, negative, activity, topicId, applicationId))
    } else {
      // This error reaches the ChangeRoomErrorHandler subscribed in showChangeRoomDialog.
      return Observable.error(IllegalStateException("gkActivity or resource is null"))
    }
  }

  /**
   * Requests a "抢座卡" card for the application; the changeRoom flag here only decides whether
   * ClaimSeatAction goes on to open the room list.
   */
  private fun claimSeat(activity: GKActivity?, changeRoom: Boolean, topicId: String?, applicationId: String?, roomChatId: String?) {
    if (activity != null) {
      activity.addSubscription(
        activity.bindLifecycle(FlashtalkUtils.requestApplicationCard(applicationId, "抢座卡"))
          .subscribe(
            ClaimSeatAction(topicId, activity, changeRoom, roomChatId, applicationId),
            HttpErrorToastHandler(activity)
          )
      )
    }
  }

  /**
   * Calls changeRoom or changeTopic with the conference token and wraps the reply in a Pair. A
   * room change fills only second with the ChatStatus, and a topic change fills only first, so
   * callers must read the side that matches the mode.
   */
  private fun fetchFlashtalk(changeRoom: Boolean): Observable<Pair<ApiResponseOk, ChatStatus>> {
    val applicationApi = Mentorflashtalkv3NetManager.getInstance().createService(ApplicationApi::class.java)

    val conferenceState = ConferenceHelper.conferenceState
    val token = conferenceState?.token

    val changeObservable = if (changeRoom)
      applicationApi.changeRoom(null, token)
        .map(MentorResultFunc.INSTANCE)
    else
      applicationApi.changeTopic(null, token)
        .map(FlashtalkResultFunc.INSTANCE)

    // Only the network call runs on io; ChangeRoomFlowFunc moves the result back to the main
    // thread.
    return changeObservable.subscribeOn(Schedulers.io())
  }

  /**
   * Runs the whole change flow under the activity lifecycle.
   */
  private fun showChangeRoomDialog(
    activity: GKActivity?, changeRoom: Boolean, topicId: String?,
    applicationId: String?, roomChatId: String?
  ) {
    if (activity != null) {
      // Only a true answer passes the filter. The busy flag is set before the API call and cleared
      // on unsubscription, which RxJava 1's subscribe also triggers after completion or error. The
      // pair then waits for the conference, and the group chat is popped before
      // JoinConferenceAction sees it.
      activity.addSubscription(
        activity.bindLifecycle(
          getChangeRoomChoice(activity, topicId, applicationId, roomChatId, changeRoom)
            .filter(ChangeConfirmedFunc.INSTANCE)
            .doOnNext(ConferenceBusyOnAction.INSTANCE)
            .flatMap(
              ChangeRoomFlowFunc(
                activity, topicId, applicationId,
                roomChatId, changeRoom
              )
            )
            .flatMap(ConferenceWaitFunc.INSTANCE)
            .doOnNext(PopGroupChatAction(activity, topicId, roomChatId))
            .doOnUnsubscribe(ConferenceBusyOffAction.INSTANCE)
        )
          .subscribe(
            JoinConferenceAction(
              topicId,
              applicationId, changeRoom
            ),
            ChangeRoomErrorHandler(
              activity, activity, activity,
              topicId, applicationId, roomChatId, changeRoom
            )
          )
      )
    }
  }

  /**
   * Shown after a failed room change; a confirmed notice claims a card with changeRoom true, so
   * the listening-room list follows a successful request.
   */
  private fun showTopicSwitchPrompt(activity: GKActivity?, topicId: String?, applicationId: String?,
    roomChatId: String?) {
    NoticeDialog.newInstance().showForResultWithTag(TAG)
      .filter(ConfirmedFlagFunc.INSTANCE)
      .subscribe(
        ForceChangeRoomAction(
          activity, topicId, applicationId,
          roomChatId
        ), IgnoreThrowableAction()
      )
  }

  /**
   * Loads the topic detail and opens the listening-room list for it with source "chat_room"; HTTP
   * errors are shown as toasts.
   */
  private fun showClaimSeatRequest(activity: GKActivity?, topicId: String?, roomChatId: String?) {
    if (activity != null) {
      activity.addSubscription(
        activity.bindLifecycle(fetchTopicDetail(topicId))
          .subscribe(TopicDetailAction(topicId, roomChatId), HttpErrorToastHandler(activity))
      )
    }
  }

  /**
   * Sends a page-click analytics event for the dialog answer; a null answer sends nothing.
   */
  private fun trackRoomAction(activity: GKActivity?, changeRoom: Boolean, confirmed: Boolean?, topicId: String?, roomChatId: String?) {
    if (confirmed == null) {
      return
    }

    // Room details come only from the matching group chat fragment when it is current; otherwise
    // the topic and room fields are sent as null.
    val chatRoomState = getChatRoomState(activity, topicId, roomChatId)
    val topicName = chatRoomState?.roomDetail?.topic?.name
    val topicSort = chatRoomState?.roomDetail?.topic?.crowdType
    val roomId = chatRoomState?.roomDetail?.room?.id
    val startTime = chatRoomState?.roomDetail?.topic?.dateStarted
    val chatDuration = chatRoomState?.roomDetail?.topic?.duration

    val properties = HashMap<String, Any?>()
    properties["page_type"] = "聊天界面_房间"
    // Four labels cover both modes; for example changeRoom false with confirmed true gives
    // "领取并去抢座", and changeRoom true with confirmed false gives "继续等待".
    properties["element_content"] = if (changeRoom)
      if (confirmed) "换个房间" else "继续等待"
    else
      if (confirmed) "领取并去抢座" else "领取并继续等"
    properties["topic_id"] = topicId
    properties["topic_name"] = topicName
    properties["topic_sort"] = topicSort
    properties["room_id"] = roomId
    properties["start_time"] = startTime
    properties["chat_duration"] = DurationUtils.toMinutes(chatDuration).toString()
    SensorsTracker.trackPageClick("聊天界面", properties)
  }

  /**
   * Returns the room state of the current fragment only when it is a GroupChatDetailFragment under
   * this topic and room tag, else null.
   */
  private fun getChatRoomState(activity: GKActivity?, topicId: String?, roomChatId: String?): RoomState? {
    var roomState: RoomState? = null

    val tag = GroupChatDetailFragment::class.java.name + "@topic:" + topicId +
            ",roomChatId:" + roomChatId
    val fragment = activity?.currentFragment
    if (fragment is GroupChatDetailFragment && tag == fragment.tag) {
      roomState = fragment.roomState
    }

    return roomState
  }

  /**
   * Removes the fragment tagged TAG, if any, in a new transaction committed right away.
   */
  private fun removeInactivityFragment(activity: GKActivity?) {
    var fragment: Fragment? = null
    val manager = activity?.supportFragmentManager
    if (manager != null) {
      fragment = manager.findFragmentByTag(TAG)
    }
    if (fragment != null) {
      val ft = manager?.beginTransaction()
      ft?.remove(fragment)
      ft?.commit()
    }
  }

  /**
   * Used both as the log tag and as the fragment tag of the dialogs.
   */
  private const val TAG = "InactivityRoomHelper"

  /**
   * Opens the listening-room list with the fetched topic's id and name; a null detail passes
   * nulls.
   */
  private class TopicDetailAction constructor(private val topicId: String?, private val roomChatId: String?) : Action1<TopicDetail2?> {
    override fun call(topicDetail: TopicDetail2?) {
      val uid = topicDetail?.id
      val name = topicDetail?.name
      ListenRoomListFragment.newInstance(
        uid, name, roomChatId,
        "chat_room"
      )
        .show()
    }
  }

  /**
   * Toasts on a true ok flag, and in change-room mode opens the room list whether or not the claim
   * reported ok.
   */
  private class ClaimSeatAction(private val topicId: String?, private val activity: GKActivity, private val changeRoom: Boolean, private val roomChatId: String?, private val applicationId: String?) : Action1<OkFlag?> {

    override fun call(result: OkFlag?) {
      if (result?.ok == true) {
        activity.showShortToast("领取成功")
      }

      if (changeRoom) {
        showClaimSeatRequest(activity, topicId, roomChatId)
      }
    }
  }

  /**
   * Pops the back stack through the group chat fragment under this tag; flag 1 is
   * POP_BACK_STACK_INCLUSIVE, so that fragment goes too.
   */
  private class PopGroupChatAction(private val activity: GKActivity, private val topicId: String?, private val roomChatId: String?) : Action1<Pair<ApiResponseOk, ChatStatus>?> {

    override fun call(b: Pair<ApiResponseOk, ChatStatus>?) {
      activity.supportFragmentManager.popBackStack(
        GroupChatDetailFragment::class.java.name + "@topic:" + topicId + ",roomChatId:" + roomChatId, 1
      )
    }
  }

  /**
   * Adapts the change-room reply to the shared Pair type; it is stateless, so one shared INSTANCE
   * serves every chain.
   */
  private class MentorResultFunc : Func1<ChatStatus, Pair<ApiResponseOk, ChatStatus>> {
    override fun call(status: ChatStatus?): Pair<ApiResponseOk, ChatStatus> {
      return Pair(null, status)
    }

    companion object {
      val INSTANCE = MentorResultFunc()
    }
  }

  /**
   * Adapts the change-topic reply to the shared Pair type, leaving second null.
   */
  private class FlashtalkResultFunc : Func1<ApiResponseOk, Pair<ApiResponseOk, ChatStatus>> {
    override fun call(ok: ApiResponseOk?): Pair<ApiResponseOk, ChatStatus> {
      return Pair(ok, null)
    }

    companion object {
      val INSTANCE = FlashtalkResultFunc()
    }
  }

  /**
   * Ignores the confirmed flag, which the filter has already forced to true, and starts the API
   * call for the captured mode.
   */
  private class ChangeRoomFlowFunc(private val activity: GKActivity, private val topicId: String?, private val applicationId: String?, private val roomChatId: String?, private val changeRoom: Boolean) : Func1<Boolean, Observable<Pair<ApiResponseOk, ChatStatus>>> {
    override fun call(b: Boolean): Observable<Pair<ApiResponseOk, ChatStatus>> {
      return fetchFlashtalk(changeRoom).observeOn(AndroidSchedulers.mainThread())
    }
  }

  /**
   * Delays the API result until ConferenceHelper.waitForConference emits, then re-emits the same
   * pair for each emission.
   */
  private class ConferenceWaitFunc : Func1<Pair<ApiResponseOk, ChatStatus>, Observable<Pair<ApiResponseOk, ChatStatus>>> {
    override fun call(pair: Pair<ApiResponseOk, ChatStatus>): Observable<Pair<ApiResponseOk, ChatStatus>> {
      return ConferenceHelper.waitForConference().map(WrapResultFunc(pair))
    }

    /**
     * Drops the wait result and returns the captured pair.
     */
    private class WrapResultFunc(private val pair: Pair<ApiResponseOk, ChatStatus>) : Func1<Boolean, Pair<ApiResponseOk, ChatStatus>> {
      override fun call(c: Boolean?): Pair<ApiResponseOk, ChatStatus> {
        return pair
      }
    }

    companion object {
      val INSTANCE = ConferenceWaitFunc()
    }
  }

  /**
   * Enters the new conference only in change-room mode and only when the reply carries a non-empty
   * chatId; topic changes end here with no further action.
   */
  private class JoinConferenceAction(private val topicId: String?, private val applicationId: String?, private val changeRoom: Boolean) : Action1<Pair<ApiResponseOk, ChatStatus>?> {

    override fun call(pair: Pair<ApiResponseOk, ChatStatus>?) {
      if (changeRoom) {
        val chatId = pair?.second?.chatId
        if (!chatId.isNullOrEmpty()) {
          ConferenceHelper.enterConference(
            topicId = topicId,
            applicationId = applicationId,
            chatId = pair?.second?.chatId!!
          )
        }
      }
    }
  }

  /**
   * Error handler for the change flow; all errors except the one case below get the default
   * HttpErrorToastHandler handling.
   */
  class ChangeRoomErrorHandler(private val hostActivity: GKActivity, context: Context, activity: GKActivity,
    private val topicId: String?, private val applicationId: String?, private val roomChatId: String?, private val changeRoom: Boolean) :
    HttpErrorToastHandler(context) {
    override fun onHttpError(code: Int, apiError: ApiError?) {
      // A failed room change falls back to the topic switch prompt.
      if (changeRoom && code == 400 && "change_room_failed" == apiError?.error) {
        showTopicSwitchPrompt(hostActivity, topicId, applicationId, roomChatId)
      } else {
        super.onHttpError(code, apiError)
      }
    }
  }

  /**
   * Maps the dialog answer to a filter decision; null and false both stop the chain.
   */
  private class ChangeConfirmedFunc : Func1<Boolean, Boolean> {

    override fun call(confirmed: Boolean?): Boolean {
      return confirmed == true
    }

    companion object {
      val INSTANCE = ChangeConfirmedFunc()
    }
  }

  /**
   * Marks the conference busy once the user has confirmed a change.
   */
  private class ConferenceBusyOnAction : Action1<Boolean?> {
    override fun call(b: Boolean?) {
      ConferenceHelper.setBusy(true)
    }

    companion object {
      val INSTANCE = ConferenceBusyOnAction()
    }
  }

  /**
   * Clears the busy flag set by ConferenceBusyOnAction.
   */
  private class ConferenceBusyOffAction : Action0 {
    override fun call() {
      ConferenceHelper.setBusy(false)
    }

    companion object {
      val INSTANCE = ConferenceBusyOffAction()
    }
  }

  /**
   * Claims a card in change-room mode after the notice is confirmed.
   */
  private class ForceChangeRoomAction(private val activity: GKActivity?, private val topicId: String?, private val applicationId: String?, private val roomChatId: String?) : Action1<Boolean?> {

    override fun call(b: Boolean?) {
      claimSeat(activity, true, topicId, applicationId, roomChatId)
    }
  }

  /**
   * Lets only a true notice answer through; null counts as false.
   */
  private class ConfirmedFlagFunc : Func1<Boolean?, Boolean> {

    override fun call(confirmed: Boolean?): Boolean {
      return confirmed == true
    }

    companion object {
      val INSTANCE = ConfirmedFlagFunc()
    }
  }

  /**
   * In topic mode every non-null answer claims a card, and the answer is passed as the changeRoom
   * flag. For example, true claims it and then opens the room list, while false only claims it.
   * Room mode does nothing here.
   */
  private class ChangeRoomAction(private val changeRoom: Boolean, private val activity: GKActivity?, private val topicId: String?, private val applicationId: String?, private val roomChatId: String?) : Action1<Boolean?> {

    override fun call(confirmed: Boolean?) {
      if (confirmed != null && !changeRoom) {
        claimSeat(activity, confirmed, topicId, applicationId, roomChatId)
      }
    }
  }

  /**
   * Pass-through step that records the dialog answer for analytics without changing it.
   */
  private class ChangeResultFunc(private val changeRoom: Boolean, private val title: String, private val subTitle: String,
    private val positive: String, private val negative: String, private val activity: GKActivity,
    private val topicId: String?, private val applicationId: String?) : Func1<Boolean, Boolean> {
    /**
     * The applicationId field holds the roomChatId passed in by getChangeRoomChoice, so it is
     * handed on as trackRoomAction's roomChatId.
     */
    override fun call(changed: Boolean?): Boolean? {
      trackRoomAction(activity, changeRoom, changed, topicId, applicationId)
      return changed
    }
  }
}
