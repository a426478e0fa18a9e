/*
 * Lists the actions on the masked ball screens, and isRoleAction groups four of them as role
 * actions.
 */
package com.dorveria.handshake.feature.maskedball.view.fragment

enum class MaskedBallActionType {
    CONFIRM_ROLE,
    REQUEST_CALENDAR_PERMISSION, // 申请日历权限
    DEMO,
    SIGN_INFO,
    APPLICATION_DETAIL,
    BLACK,
    FORBIDDEN,
    CANCEL,
    FAILURE;

    /**
     * True only for CONFIRM_ROLE, REQUEST_CALENDAR_PERMISSION, DEMO and SIGN_INFO.
     */
    fun isRoleAction(): Boolean {
        return this == CONFIRM_ROLE ||
                this == REQUEST_CALENDAR_PERMISSION ||
                this == DEMO ||
                this == SIGN_INFO
    }
}
