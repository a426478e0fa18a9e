/*
 * Null-tolerant field comparisons for member tasks and user info, which the member list diff uses
 * to decide whether a seat's contents changed.
 */
package com.dorveria.handshake.chat.adapter

import com.dorveria.handshake.model2.TaskInfo
import com.dorveria.handshake.model2.UserInfo

// ==================== 比较函数 ====================

/**
 * 比较两个任务信息是否相同
 *
 * 比较字段：
 * - status：任务状态
 * - focusDuration：已专注时间
 */
fun areTasksSame(old: TaskInfo?, new: TaskInfo?): Boolean {
    return areTasksSameInternal(old, new)
}

/**
 * 比较两个用户信息是否相同
 *
 * 比较字段：
 * - avatar：头像
 * - gender：性别
 */
fun areMemberInfosSame(old: UserInfo?, new: UserInfo?): Boolean {
    return areMemberInfosSameInternal(old, new)
}

// ==================== 内部实现 ====================

private fun areTasksSameInternal(old: TaskInfo?, new: TaskInfo?): Boolean {
    // Two nulls match, and a null old never matches a non-null new. With only new null, the result
    // is true just when old's two compared fields are both null.
    if (old == null) return new == null
    return old.status == new?.status && old.focusDuration == new?.focusDuration
}

private fun areMemberInfosSameInternal(old: UserInfo?, new: UserInfo?): Boolean {
    if (old == null) return new == null
    return old.avatar == new?.avatar && old.gender == new?.gender
}
