package com.dorveria.handshake.feature.studyroom.controller

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.feature.studyroom.helper.SRDetailFragmentObserver
import com.dorveria.handshake.feature.studyroom.view.dialogfragment.StudyRoomSleepDialogFragment
import com.dorveria.handshake.feature.studyroom.view.dialogfragment.StudyRoomSleepGuideDialogFragment
import com.dorveria.handshake.room.NamedFlag
import com.dorveria.handshake.room.TextHolder
import rx.functions.Action1

/**
 * Sleep mode of a study room: the sleep switch puts the room to sleep, which pauses its voice and
 * shows the sleep screen until that screen is closed. After a minute in the room the sleep guide
 * is offered once, unless the user turned it off.
 */
class StudyRoomSleepHelper : SRDetailFragmentObserver() {

    private var guideShown = false

    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
        val fragment = fragment ?: return
        if (!hasViewModel()) return
        viewModel.promptLive.observe(fragment, Observer { prompt ->
            if (prompt == true && !guideShown && viewModel.isPromptEnabled) {
                guideShown = true
                StudyRoomSleepGuideDialogFragment.newInstance(viewModel.userInfo?.id).showDialog()
            }
        })
        fragment.addSubscription(fragment.bindToLifecycle(RxBus.observe(NamedFlag::class.java))
            .filter { it.enabled && it.name != null && it.name == viewModel.userInfo?.id }
            .subscribe(Action1<NamedFlag> { startSleeping(it.name) }, IgnoreThrowableAction()))
        fragment.addSubscription(fragment.bindToLifecycle(RxBus.observe(TextHolder::class.java))
            .filter { it.text != null && it.text == viewModel.userInfo?.id }
            .subscribe(Action1<TextHolder> { setSleeping(false) }, IgnoreThrowableAction()))
    }

    private fun startSleeping(roomId: String?) {
        if (viewModel.state == true) return
        setSleeping(true)
        StudyRoomSleepDialogFragment.newInstance(roomId).showDialog()
    }

    private fun setSleeping(sleeping: Boolean) {
        viewModel.stateLive.value = sleeping
        viewModel.flagLive.value = sleeping
    }
}
