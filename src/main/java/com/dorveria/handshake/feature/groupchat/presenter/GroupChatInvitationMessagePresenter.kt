/*
 * Runs an invite-to-the-mic flow for a GroupChatDetailFragment using group command messages,
 * driven by the fragment's lifecycle. On create it keeps a weak reference to the fragment,
 * registers a chat message listener, and subscribes to two RxBus events filtered by the fragment's
 * hashId; on destroy it removes the listener and drops the reference. An InviteToJoinRoomEvent
 * checks that the invitee is still in the room and that a slot is free, creates a flash-talk
 * request, then sends an invite_to_join_room command whose invitation code is the returned chatId.
 * Incoming invite commands addressed to the current user show a dialog, whose result either joins
 * the room or posts a NumberLabel that sends a refusal command back to the inviter. Callbacks
 * re-read the fragment through the weak reference, so ones arriving after it is gone do nothing.
 */
package com.dorveria.handshake.feature.groupchat.presenter

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import com.google.gson.Gson
import com.hyphenate.EMMessageListener
import com.hyphenate.chat.EMClient
import com.hyphenate.chat.EMCmdMessageBody
import com.hyphenate.chat.EMMessage
import com.dorveria.handshake.chat.listener.LoggingMessageListener
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.view.dialogfragment.BuilderDialogFragment
import com.dorveria.handshake.feature.groupchat.view.dialogfragment.CaptainAvatarDialogFragment
import com.dorveria.handshake.feature.groupchat.view.fragment.GroupChatDetailFragment
import com.dorveria.handshake.feature.maskedball.model.chat.MessageSender
import com.dorveria.handshake.feature.maskedball.model.chat.ShareHelper
import com.dorveria.handshake.groupchat.model.InviteToJoinRoomEvent
import com.dorveria.handshake.groupchat.model.NumberLabel
import com.dorveria.handshake.invitation.model.InvitationInfo
import com.dorveria.handshake.invitation.model.InviteeInfo
import com.dorveria.handshake.net.model.HttpErrorToastHandler
import rx.functions.Action1
import java.lang.ref.WeakReference

/**
 * 群聊内邀请消息的处理
 *
 */
class GroupChatInvitationMessagePresenter : LifecycleObserver {

  /**
   * Kept so onDestroy can remove the same instance from the chat manager; null before ON_CREATE
   * and after ON_DESTROY.
   */
  private var messageListener: EMMessageListener? = null

  @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
  fun onCreate(owner: LifecycleOwner) {
    // The cast yields null for any other owner type; then subscribeEvents is skipped and the
    // listener's callbacks do nothing, although the listener is still registered.
    fragmentRef = WeakReference(owner as? GroupChatDetailFragment)
    // 监听消息
    registerMessageListener()
    // 监听事件
    fragment?.also {
      subscribeEvents(it)
    }
  }

  @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
  fun onDestroy() {
    // Removing the listener first stops new command messages; clearing the reference afterwards
    // makes any already posted runOnUiThread block or pending Rx callback find fragment null.
    EMClient.getInstance().chatManager().removeMessageListener(messageListener)
    messageListener = null

    fragmentRef?.clear()
    fragmentRef = null
  }

  private fun registerMessageListener() {
    messageListener = object : LoggingMessageListener(TAG_LOG) {

      // The fragment is checked once to reach its activity and again inside the posted block,
      // since it may be released between posting and running; with no activity the messages are
      // dropped.
      override fun onCmdMessageReceived(messages: MutableList<EMMessage>?) {
        super.onCmdMessageReceived(messages)

        fragment?.also {
          // 切到主线程执行
          it.activity?.runOnUiThread {
            fragment?.also { f ->
              handleCmdMessages(f, messages)
            }
          }
        }
      }

    }
    EMClient.getInstance().chatManager().addMessageListener(messageListener)
  }

  /**
   * Both subscriptions are bound to the fragment's lifecycle, and errors are swallowed by
   * IgnoreThrowableAction; the filters compare against the live fragment's hashId, so events for
   * other pages, or events with a null id, never pass.
   */
  private fun subscribeEvents(fragment: GroupChatDetailFragment) {
    // 邀请人员到房间
    fragment.addSubscription(
        fragment.bindToLifecycle(
            RxBus.observe(InviteToJoinRoomEvent::class.java)
                .filter {
                  it.also { e ->
                    if (e.hashId != null && e.hashId == this.fragment?.hashId) {
                      return@filter true
                    }
                  }
                  return@filter false
                }
        ).subscribe(
            Action1 {
              this.fragment?.apply {
                handleJoinRoomRequest(this, it.chatId, it.userId)
              }
            },
            IgnoreThrowableAction()
        )
    )
    // 邀请人员到房间，拒绝
    fragment.addSubscription(
        fragment.bindToLifecycle(
            RxBus.observe(NumberLabel::class.java)
                .filter {
                  // NumberLabel is used as a carrier here: pageId holds the fragment hashId and
                  // label holds the inviter's user id, as posted by InviteResultCallback.
                  it.also { n ->
                    if (n.pageId != null && n.pageId == this.fragment?.hashId) {
                      return@filter true
                    }
                  }
                  return@filter false
                }
        ).subscribe(
            Action1 {
              this.fragment?.apply {
                // Here label carries the inviter's user id, which becomes the captainUserId of the
                // refusal.
                sendRefusal(this, it.label)
              }
            },
            IgnoreThrowableAction()
        )
    )
  }

  // 发出邀请
  private fun sendInvitation(fragment: GroupChatDetailFragment, inviteeUserId: String?, invitationCode: String?) {
    // invitationCode is the chatId returned by the flash-talk request; a null or empty one ends
    // silently with no toast.
    if (invitationCode.isNullOrEmpty()) {
      // 若 invitationCode 为空，则忽略
      return
    }
    val roomHxId = fragment.chatId
    val userId = fragment.roomState?.currentUserId
    val nickname = fragment.roomState?.currentUserNickname
    // Without the sender's identity nothing is sent and nothing is shown.
    if (roomHxId.isNullOrEmpty() || userId.isNullOrEmpty() || nickname.isNullOrEmpty()) {
      return
    }
    val invitationInfo = InvitationInfo()
    invitationInfo.inviterUserId = userId
    invitationInfo.inviterUserNickname = nickname
    invitationInfo.inviteeUserId = inviteeUserId
    invitationInfo.invitationCode = invitationCode
    // The receiving side in handleCmdMessages parses a command body's action back into
    // InvitationInfo and dispatches on the same op string passed here.
    val json = Gson().toJson(invitationInfo)
    fragment.addSubscription(
        fragment.bindToLifecycle(
        MessageSender.sendGroupCommand(
            roomHxId, json, "invite_to_join_room")).subscribe(
        Action1 {
          // Reads this.fragment rather than the parameter, so the toast is skipped if the fragment
          // was released while sending.
          this.fragment?.showShortToast("邀请已发出")
        },
        HttpErrorToastHandler(fragment, true)
    ))
  }

  // 处理加入房间的申请
  private fun handleJoinRoomRequest(fragment: GroupChatDetailFragment, inviteeHxId: String?, inviteeUserId: String?) {
    // inviteeHxId comes from the event's chatId and inviteeUserId from its userId;
    // radioMemberProfileMap is keyed by user id.
    if (inviteeHxId.isNullOrEmpty() || inviteeUserId.isNullOrEmpty()) {
      return
    }
    // 目标用户是否在群内
    val profile = fragment.roomState?.radioMemberProfileMap?.get(inviteeUserId)
    if (profile == null) {
      fragment.showToast("对方已经不在房间中")
      return
    }
    // 是否还有空余
    if (fragment.roomState?.canInviteMember == true) {
      val topicId = fragment.topicId
      val roomId = fragment.roomState?.roomDetail?.room?.id
      if (topicId.isNullOrEmpty() || roomId.isNullOrEmpty()) {
        return
      }
      // The request targets only the invitee's chat id; on success its chatId is passed on to
      // sendInvitation as the invitation code.
      fragment.addSubscription(
          fragment.bindToLifecycle(
              ShareHelper.createFlashTalkRequest(
                  "radio", "join_room", null, topicId, roomId, listOf(inviteeHxId)
              )
          ).subscribe(
              Action1 {
                this.fragment?.apply {
                  sendInvitation(this, inviteeUserId, it?.chatId)
                }
              },
              HttpErrorToastHandler(fragment)
          )
      )
    } else {
      fragment.showToast("暂无空位无法邀请")
    }
  }

  // 发出拒绝
  private fun sendRefusal(fragment: GroupChatDetailFragment, captainUserId: String?) {
    // The captain is stored as inviter and the current user as invitee, so the refuse branch on
    // the captain's side matches inviterUserId against its own currentUserId.
    if (captainUserId.isNullOrEmpty()) {
      // 若 captainUserId 为空，则忽略
      return
    }
    val roomHxId = fragment.chatId
    val userId = fragment.roomState?.currentUserId
    val nickname = fragment.roomState?.currentUserNickname
    if (roomHxId.isNullOrEmpty() || userId.isNullOrEmpty() || nickname.isNullOrEmpty()) {
      return
    }
    val inviteeInfo = InviteeInfo()
    inviteeInfo.inviterUserId = captainUserId
    inviteeInfo.inviteeUserId = userId
    inviteeInfo.inviteeUserNickname = nickname
    val json = Gson().toJson(inviteeInfo)
    // The Boolean result is ignored; only errors are surfaced, through HttpErrorToastHandler.
    fragment.addSubscription(
        fragment.bindToLifecycle(
            MessageSender.sendGroupCommand(
                roomHxId, json, "refuse_invitation_to_join_room"
            )
        ).subscribe(
            NoOpBooleanCallback.NO_OP,
            HttpErrorToastHandler(fragment, true)
        )
    )
  }

  /**
   * Keeps only group CMD messages and dispatches on the gk_conference_op string attribute; a
   * missing or unknown op matches no branch, and JSON that fails to parse yields null info, so
   * that message is skipped.
   */
  private fun handleCmdMessages(fragment: GroupChatDetailFragment, messages: MutableList<EMMessage>?) {
    messages?.apply {
      for (message in this) {
        // A null message gives a null chatType, which also continues; past this check message is
        // non-null.
        if (message?.chatType != EMMessage.ChatType.GroupChat) {
          continue
        }
        // 命令消息
        if (message.type != EMMessage.Type.CMD) {
          continue
        }
        val op = message.getStringAttribute("gk_conference_op", null)
        when (op) {
        // 邀请到房间
          "invite_to_join_room" -> {
            // 提取队长信息
            val invitationInfo = try {
              Gson().fromJson((message.body as? EMCmdMessageBody)?.action(), InvitationInfo::class.java)
            } catch (e: Exception) {
              null
            }
            // 邀请人
            val inviterUserId = invitationInfo?.inviterUserId
            // 被邀请人
            val inviteeUserId = invitationInfo?.inviteeUserId
            // inviteeUserId 为空则忽略
            if (inviteeUserId?.isNotEmpty() == true // inviteeUserId 是否为空
                && inviteeUserId == fragment.roomState?.currentUserId // 是否对自己发出
            ) {
              // 邀请码
              val invitationCode = invitationInfo?.invitationCode
              // The dialog appears only while the fragment is resumed and visible; an invitation
              // arriving otherwise is dropped, not queued.
              if (invitationCode?.isNotEmpty() == true
                  && fragment.isResumed && fragment.isVisible) {
                val inviteToJoinRoomDF = fragment.activity?.supportFragmentManager
                    ?.findFragmentByTag("InviteToJoinRoomDialogFragment")
                // The tag lookup keeps a second dialog from stacking while one is showing; an
                // invitation arriving during that time is dropped.
                if (inviteToJoinRoomDF == null) {
                  CaptainAvatarDialogFragment.newInstance(
                      BuilderDialogFragment.Builder().apply {
                        setTitle("${invitationInfo?.inviterUserNickname}邀请你上麦，是否接受？")
                        setConfirmText("不接受")
                        setSubtitle("接受")
                        cancelable = false
                      },
                      fragment.roomState?.chatCaptainList?.firstOrNull()?.captainAvatar)
                      .apply {
                        fragment.addSubscription(
                            fragment.bindToLifecycle(
                                showForResultWithTag("InviteToJoinRoomDialogFragment")
                            ).subscribe(
                                InviteResultCallback(invitationCode, inviterUserId, this@GroupChatInvitationMessagePresenter, fragment),
                                IgnoreThrowableAction()
                            )
                        )
                      }
                }
              }
            }
          }
        // 拒绝上麦
          "refuse_invitation_to_join_room" -> {
            // 提取信息
            val inviteeInfo = try {
              Gson().fromJson((message.body as? EMCmdMessageBody)?.action(), InviteeInfo::class.java)
            } catch (e: Exception) {
              null
            }
            // 邀请人
            val inviterUserId = inviteeInfo?.inviterUserId
            // inviterUserId 为空则忽略
            if (inviterUserId?.isNotEmpty() == true // inviterUserId 是否为空
                && inviterUserId == fragment.roomState?.currentUserId // 是否对自己发出
            ) {
              // nickname
              val inviteeUserNickname = inviteeInfo?.inviteeUserNickname
              fragment.showToast("${inviteeUserNickname}没有接受你的上麦邀请。")
            }
          }
        }
      }
    }
  }

  /**
   * Stateless callback shared through NO_OP, for sends whose result needs no handling.
   */
  private class NoOpBooleanCallback : Action1<Boolean> {

    override fun call(t: Boolean?) {
    }

    companion object {
      val NO_OP = NoOpBooleanCallback()
    }

  }

  /**
   * Holds the invitation code and inviter id taken from the command until the dialog returns its
   * Boolean result, and reaches the fragment through the presenter at call time.
   */
  private class InviteResultCallback(
      private val invitationCode: String?,
      private val inviterUserId: String?,
      private val presenter: GroupChatInvitationMessagePresenter,
      fragment: GroupChatDetailFragment
  ) : Action1<Boolean> {

    override fun call(t: Boolean?) {
      // true joins through the fragment's invite helper with its topicId; false or null posts a
      // NumberLabel that the second subscription in subscribeEvents turns into sendRefusal. If the
      // fragment is gone, hashId is null and that filter discards it.
      if (t == true) {
        presenter.fragment?.also {
          it.getInviteToJoinRoomHelper().inviteToRoom(presenter.fragment?.topicId, invitationCode)
        }
      } else {
        RxBus.post(NumberLabel(presenter.fragment?.hashId, inviterUserId))
      }
    }
  }

  /**
   * A weak reference lets the fragment be collected even while the listener is still registered
   * with the EMClient singleton; fragment then reads null.
   */
  private var fragmentRef: WeakReference<GroupChatDetailFragment>? = null

  private val fragment: GroupChatDetailFragment?
    get() = fragmentRef?.get()

  companion object {

    // Passed to LoggingMessageListener as its tag.
    private const val TAG_LOG = "GroupChatInvitationMessagePresenter"

  }
}
