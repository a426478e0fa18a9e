package com.dorveria.handshake.feature.blinddate.view.dialogfragment

import com.dorveria.handshake.feature.blinddate.model.helper.RoomMemberInfo

class 抱麦申请状态(昵称: String?,
                private val 启用: Boolean,
                private val 显示: Boolean,
                private val 有选择无限制: Boolean?,
                private val 无选择默认值: Boolean?,
                private var 担任角色: RoomMemberInfo?) {

    fun 担任角色(): RoomMemberInfo? {
        return 担任角色
    }

    fun 爱心达标(): Boolean {
        if (true == 有选择无限制) {
            return true
        }
        // Without 有选择无限制 set to true, 爱心达标 holds only when 性别 is 1.
        val 性别 = 担任角色?.远见()?.性别
        return 性别 != null && 性别 == 1
    }

    fun 已选(): Boolean? {
        if (true == 有选择无限制) {
            // May return null, since 无选择默认值 is nullable. Otherwise true only when 性别 is 2.
            return 无选择默认值
        }
        val 性别 = 担任角色?.远见()?.性别
        return 性别 != null && 性别 == 2
    }

    fun 显示(): Boolean {
        return 显示
    }

    fun 启用(): Boolean {
        return 启用
    }

    fun 更新角色(担任角色: RoomMemberInfo?) {
        this.担任角色 = 担任角色
    }
}
