/*
 * One group of permissions requested together, with display icon, title, optional description and
 * mutable granted flag.
 */
package com.dorveria.handshake.feature.maskedball.view.dialogfragment

class PermissionGroup(
    val names: Array<String>,
    val iconRes: Int,
    val title: String,
    val description: String?,
    var granted: Boolean = false
)
