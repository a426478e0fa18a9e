/*
 * Binds one PermissionGroup row: icon, title, an optional description, and a status icon chosen
 * from the live system permission state and the group's granted flag. A click posts LevelEvent
 * with the page id and row index, but only when at least one of the group's system permissions was
 * denied at bind time.
 */
package com.dorveria.handshake.feature.maskedball.view.viewholder

import android.content.pm.PackageManager
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.dorveria.handshake.R
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.feature.maskedball.model.event.LevelEvent
import com.dorveria.handshake.feature.maskedball.view.dialogfragment.PermissionGroup

/**
 * 请求权限
 */
class RequestPermissionViewHolder(itemView: View, val pageId: Int) : BaseViewHolder(
        itemView) {
    //图标
    private val imageViewIcon: ImageView? = findViewById(R.id.image_view_icon)
    //标题
    private val textViewTitle: TextView? = findViewById(R.id.text_view_title)
    // 描述
    private val textViewDesc: TextView? = findViewById(R.id.text_view_desc)
    //圆形勾选
    private val imageViewStatus: ImageView? = findViewById(R.id.image_view_status)


    fun bind(permissionData: PermissionGroup, index: Int) {
        imageViewIcon?.setImageResource(permissionData.iconRes)
        textViewTitle?.text = permissionData.title
        // A null or empty description is hidden with GONE so it takes no space.
        textViewDesc?.visibility = if (permissionData.description.isNullOrEmpty()) View.GONE else View.VISIBLE
        textViewDesc?.text = permissionData.description

        imageViewStatus?.setImageResource(R.drawable.ic_permission_disabled)
        // -1 表示有系统权限未开启，0 表示系统权限均已开启
        val permissionState = checkPermissions(permissionData.names)
        // State 0 shows the system-granted icon whatever granted says; otherwise granted picks
        // between the two app-level icons.
        val iconRes = when (permissionState) {
            0 -> R.drawable.ic_permission_granted_system//   -系统权限允许
            else -> if (permissionData.granted) R.drawable.ic_permission_granted_app else R.drawable.ic_permission_app
        }
        imageViewStatus?.setImageResource(iconRes)
        itemView.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(position: Int, view: View) {
                // permissionState is captured at bind time, so a click uses the state from the
                // last bind even if the user has changed the permission since.
                if (permissionState!= 0){
                    RxBus.post(LevelEvent(pageId,index))
                }
            }

        })
    }

    /**
     * Returns -1 if any name is PERMISSION_DENIED for this context, else 0; an empty array yields
     * 0.
     */
    private fun checkPermissions(permissions: Array<String>): Int {
        var level = 0
        for (permission in permissions) {
            val permissionState = ContextCompat.checkSelfPermission(itemView.context, permission)
            if (permissionState == PackageManager.PERMISSION_DENIED) {
                level = -1
            }
        }
        return level
    }
}
