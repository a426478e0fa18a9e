package com.dorveria.handshake.feature.maskedball.controller.helper

import com.dorveria.handshake.common.model.bus.PrefsStore
import com.dorveria.handshake.common.view.fragment.BaseFragment
import com.dorveria.handshake.feature.maskedball.view.dialogfragment.CloseGradeDialogFragment

object CloseGradeHelper {

    /**
     * Shows the close-grade hearts each time the grade between the two users has risen since it was
     * last shown; the last shown grade is kept per pair of users.
     */
    fun showCloseGradeDialog(fragment: BaseFragment, fromUserId: String?, toUserId: String?,
                             closeGrade: Int?, avatar: String?, friendAvatar: String?) {
        val grade = closeGrade ?: 0
        if (!fragment.isAdded || grade <= 0 || fromUserId.isNullOrEmpty() || toUserId.isNullOrEmpty()) return
        val key = "close_grade_shown_${fromUserId}_$toUserId"
        if (grade <= PrefsStore.getLong(key, 0L)) return
        PrefsStore.putLong(key, grade.toLong())
        CloseGradeDialogFragment.newInstance(grade, friendAvatar, avatar).show()
    }
}
