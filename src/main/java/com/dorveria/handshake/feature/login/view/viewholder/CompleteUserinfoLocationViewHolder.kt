/*
 * Shows the user's location text or a placeholder, and posts a DeleteImageAction with the row
 * position on tap. formatLocation builds the text. It picks a domestic or a foreign format from
 * the country, then falls back from city to province, and in the foreign case to the country
 * alone.
 */
package com.dorveria.handshake.feature.login.view.viewholder

import android.graphics.Typeface
import android.view.View
import android.widget.TextView
import com.dorveria.handshake.R
import com.dorveria.handshake.model4.UserDetail
import com.dorveria.handshake.profile.event.DeleteImageAction
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.html.TextViewUtils
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder

class CompleteUserinfoLocationViewHolder(
    itemView: View,
    private val position: Int
) : BaseViewHolder(itemView) {
    private var locationView: TextView? = itemView.findViewById(R.id.tvFragmentCompleteUserInfoLocate)
    fun bind(user: UserDetail?) {
        // The placeholder is used only when country, city and province are all null or empty. If
        // any one of them is filled, the text comes from formatLocation.
        if (!(user?.country.isNullOrEmpty() && user?.city.isNullOrEmpty() && user?.province.isNullOrEmpty())) {
            locationView?.text = formatLocation(user)
            locationView?.let { TextViewUtils.setTextColorResource(it, R.color.zaihDarkText) }
            locationView?.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        } else {
            locationView?.text = "请选择"
            locationView?.let { TextViewUtils.setTextColorResource(it, R.color.zaihText6) }
        }

        locationView?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(viewId: Int, v: View) {
                RxBus.post(DeleteImageAction(position))
            }

        })
    }

    // 国家为空时只显示城市
    private fun formatLocation(user: UserDetail?): String? {
        // A null country returns the city as it is, which can itself be null and leaves the text
        // view empty.
        if(user?.country == null) return user?.city
        // An empty country also shows only the city. Any other non-domestic country goes to
        // formatForeignLocation.
        return  when(user?.country){
            "中国" -> formatDomesticLocation(user)
            "" -> user.city
            else -> formatForeignLocation(user)
        }
    }

    // 国内: "省 市"；市无效时只显示省
    private fun formatDomesticLocation(user: UserDetail) : String{
        val placeHolder = ""
        val city = user.city ?: placeHolder
        val province = user.province?: placeHolder
        return when{
            // A value of "--" counts as missing, the same as a blank one. For example, province P
            // and city C give "P C"; a city of "--" gives just P; a valid city with a blank
            // province gives an empty string.
            city.isNotBlank() && city != "--" && province.isNotBlank() && province != "--" -> "$province $city"
            city.isBlank() || city == "--" -> province ?: placeHolder
            else -> placeHolder
        }
    }

    // 国外: "国家 市"，市无效时用省，都无效时只显示国家
    private fun formatForeignLocation(user: UserDetail) : String{
        val placeHolder = ""
        val city = user.city ?: placeHolder
        val province = user.province?: placeHolder
        return when{
            // For example, country X with a blank city and province Y gives "X Y". If both city
            // and province are blank or "--", the result is just X.
            city.isNotBlank() && city != "--" -> "${getCountryOrEmpty(user)} $city"
            province.isNotBlank() && province != "--" -> "${getCountryOrEmpty(user)} $province"
            else -> getCountryOrEmpty(user)
        }
    }

    private fun getCountryOrEmpty(user: UserDetail) = user.country ?: ""
}
