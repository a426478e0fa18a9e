/*
 * Holds a nullable RoomMemberInfo plus fixed flags, and derives isQualified and statusFlag from
 * that member's userProfile.status, with 有选择无限制 set to true overriding both checks.
 * handleRoomMemberInfo swaps the member, so later reads use the new status.
 */
package com.dorveria.handshake.feature.blinddate.view.dialogfragment

import com.dorveria.handshake.feature.blinddate.model.helper.RoomMemberInfo

class ApplicationState(昵称: String?,
                private val 启用: Boolean,
                private val 显示: Boolean,
                private val 有选择无限制: Boolean?,
                private val 无选择默认值: Boolean?,
                private var 担任角色: RoomMemberInfo?) {

    val helper: RoomMemberInfo?
        get() = 担任角色

    fun isQualified(): Boolean {
        if (true == 有选择无限制) {
            return true
        }
        // Without 有选择无限制 set to true, isQualified holds only when 性别 is 1.
        val 性别 = 担任角色?.userProfile?.status
        return 性别 != null && 性别 == 1
    }

    /**
     * When 有选择无限制 is true this returns 无选择默认值 unchanged, which can be null; otherwise it is true
     * only for status 2, and false for a missing member or status.
     */
    val statusFlag: Boolean? get() {
        if (true == 有选择无限制) {
            return 无选择默认值
        }
        val 性别 = 担任角色?.userProfile?.status
        return 性别 != null && 性别 == 2
    }

    fun isVisible(): Boolean {
        return 显示
    }

    fun isEnabled(): Boolean {
        return 启用
    }

    fun handleRoomMemberInfo(担任角色: RoomMemberInfo?) {
        this.担任角色 = 担任角色
    }
}
