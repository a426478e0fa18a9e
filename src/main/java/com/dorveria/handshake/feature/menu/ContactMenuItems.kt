/*
 * Builds the labels for a contact's action menu in a fixed order: an optional recommend entry
 * worded by gender, the report entry, an optional delete entry, and last a block or unblock
 * toggle.
 */
package com.dorveria.handshake.feature.menu

/**
 * 通讯录联系人菜单
 *
 */
object ContactMenuItems {
    @JvmStatic
    fun buildMenuItems(canDelete: Boolean, isBlocked: Boolean, isMale: Boolean, showRecommend: Boolean): Array<String> {
        val menus = ArrayList<String>()
        if (showRecommend) {
            if (isMale) {
                menus.add("把他推荐给爪友")
            } else {
                menus.add("把她推荐给爪友")
            }
        }

        menus.add("举报头像或昵称")

        if (canDelete) {
            menus.add("删除")
        }

        if (isBlocked) {
            menus.add("从黑名单移出")
        } else {
            menus.add("加入黑名单")
        }

        // Example: canDelete=false, isBlocked=true, showRecommend=false gives two items, report
        // and then remove from blacklist.
        return menus.toTypedArray()
    }

}
