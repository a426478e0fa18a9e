/*
 * Binds a guest application form row to a CupidApplication and keeps the object and the form in
 * step. updateView stores the application, fills the views from it and installs listeners. The
 * height picker, the three text watchers and the submit button all write into or read from that
 * one stored object. Each edit recomputes the submit button's alpha, and the submit click checks
 * the same six values in a fixed order before posting the application with pageId on RxBus.
 * Location and avatar taps only post events carrying pageId.
 */
package com.dorveria.handshake.feature.blinddate.view.viewholder

import android.app.Activity
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView
import com.contrarywind.interfaces.IPickerViewData
import com.dorveria.handshake.R
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.html.DisplayUtils
import com.dorveria.handshake.common.html.KeyboardUtils
import com.dorveria.handshake.common.text.Toaster
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.model3.CupidApplication
import com.dorveria.handshake.feature.common.model.helper.UserSession
import com.dorveria.handshake.analytics.bundle.BitmapUtils
import com.dorveria.handshake.board.model.GuestApplicationStatus
import com.dorveria.handshake.chat.listener.UserNameFormatter
import com.dorveria.handshake.profile.event.AvatarClickEvent
import com.dorveria.handshake.profile.event.DeleteImageAction
import com.nostra13.universalimageloader.core.ImageLoader

/**
 * 提交报名信息时用
 */

class GuestApplicationFormViewHolder(itemView: View) : BaseViewHolder(itemView) {
    private val nowLocationLayout: ConstraintLayout = itemView.findViewById(R.id.item_location)
    private val nowLocationText: TextView = itemView.findViewById(R.id.item_location_text)
    private val guestHeightLayout : ConstraintLayout = itemView.findViewById(R.id.item_height)
    private val guestHeightText : TextView = itemView.findViewById(R.id.item_height_text)
    private val careerEdit : EditText = itemView.findViewById(R.id.item_career)
    private val avatarImage : ImageView = itemView.findViewById(R.id.avatar_image)
    private val wxEdit: EditText = itemView.findViewById(R.id.item_wx)
    private val callTimeEdit : EditText = itemView.findViewById(R.id.item_time)
    private val submitButton : TextView = itemView.findViewById(R.id.btn_submit)

    /**
     * Shared mutable state: set in updateView and changed in place by the picker and the watchers,
     * so the object passed in receives every edit; when it is null, every write does nothing and
     * the button stays dimmed.
     */
    private var application: CupidApplication? = null

    private val imageOptions = BitmapUtils.buildOptions(DisplayUtils.dpToPx(4.8f))
    /**
     * Picker labels, where index i holds height 100 + i, giving 150 entries from "100cm" to
     * "249cm".
     */
    private val guestHeightList : ArrayList<String> = ArrayList()
    /**
     * The watcher last attached to each EditText, kept so that a rebind can detach it before
     * adding a new one.
     */
    private var careerWatcher: TextWatcher? = null
    private var wxWatcher: TextWatcher? = null
    private var callTimeWatcher: TextWatcher? = null

    private fun fillGuestHeightList(){
        // The list is never null, so this only checks for empty, and the list is filled once per
        // holder.
        if(guestHeightList.isNullOrEmpty()){
            guestHeightList.clear()
            for (option in 100..249){
                guestHeightList.add("${option}cm")
            }
        }
    }

    private fun showHeightPicker(){
        fillGuestHeightList()

        val context = itemView.context
        val listener = object: OnOptionsSelectListener{
            override fun onOptionsSelect(options1: Int, option2: Int, options3: Int, v: View?) {
                // options1 is the wheel index, for example 70 maps to "170cm".
                val tx = guestHeightList[options1]
                setGuestHeader(tx)
            }
        }

        val optionsPickerView = OptionsPickerBuilder(context, listener)
        // 未选择身高时默认选中 170cm
        val heightOption = application?.height?.toInt()?.minus(100) ?: 70
        optionsPickerView.setSelectOptions(heightOption)
        optionsPickerView.isDialog(true)
        optionsPickerView.setTitleText("请选择身高")
        optionsPickerView.setSubmitColor(ContextCompat.getColor(itemView.context, R.color.neon_blue))
        optionsPickerView.setTitleSize(12)
        optionsPickerView.setCancelColor(ContextCompat.getColor(itemView.context, R.color.greyish_brown))
        optionsPickerView.setTitleBgColor(ContextCompat.getColor(itemView.context, R.color.very_light_pink))
        optionsPickerView.setTitleColor(ContextCompat.getColor(itemView.context, R.color.eggplant))
        optionsPickerView.setTextColorCenter(ContextCompat.getColor(itemView.context, R.color.very_light_pink))
        optionsPickerView.setContentTextSize(20)
        optionsPickerView.setDividerColor(ContextCompat.getColor(itemView.context, R.color.divider_light_brown))
        optionsPickerView.setBgColor(ContextCompat.getColor(itemView.context, R.color.division_dark_gray))
        val pvOptions: OptionsPickerView<IPickerViewData> = optionsPickerView.build()
        pvOptions.setPicker(guestHeightList as List<IPickerViewData>)
        pvOptions.show()
    }

    private fun updateSubmitButton() {
        // This only dims the button to 0.6 while any of the six values is empty; the button stays
        // clickable, and bindSubmitClick reports which value is missing. `or` evaluates every
        // check, with the same result as ||.
        val bookClickAlpha = if (nowLocationText.text.isNullOrEmpty() or
                        application?.height.isNullOrEmpty() or
                        application?.occupation.isNullOrEmpty() or
                        application?.photo.isNullOrEmpty() or
                        application?.weixin.isNullOrEmpty() or
                        application?.freeTime.isNullOrEmpty()) 0.6f else 1f
        submitButton.alpha = bookClickAlpha
    }

    private fun setGuestHeader(content : String){
        // Keeps the first three characters, for example "170cm" becomes "170"; every picker label
        // has a three-digit number, so the unit is always dropped.
        guestHeightText.text = content.substring(0,3)
        application?.height = content.substring(0, 3)
        updateSubmitButton()
    }

    private fun bindSubmitClick(pageId: Int){
        submitButton.setOnClickListener(object : GKOnClickListener(){
            override fun onViewClicked(position: Int, view: View?) {
                // The checks run in the same order as the dimming checks and stop at the first
                // missing value, so one toast names one field; only a complete application is
                // posted.
                if (nowLocationText.text.isNullOrEmpty()){
                    Toaster.showShort("请选择现居地")
                }else if (application?.height.isNullOrEmpty()){
                    Toaster.showShort("请选择身高")
                }else if(application?.occupation.isNullOrEmpty()){
                    Toaster.showShort("请填写职业")
                }else if(application?.photo.isNullOrEmpty()){
                    Toaster.showShort("请选择照片")
                }else if(application?.weixin.isNullOrEmpty()){
                    Toaster.showShort("请填写微信号")
                }else if(application?.freeTime.isNullOrEmpty()){
                    Toaster.showShort("请填写方便连线时间")
                }else{
                    RxBus.post(GuestApplicationStatus(application, pageId))
                }
            }
        })
    }

    fun updateView(application: CupidApplication?, pageId: Int) {
        this.application = application
        // When the application has no display name, the signed-in account fills both the label and
        // the application's city, country and province, so the submit check sees a non-empty
        // location.
        if (UserNameFormatter.getDisplayName(application).isNullOrEmpty()){
            val account = UserSession.account
            nowLocationText.text = UserNameFormatter.getDisplayName(account)
            application?.city = account?.city
            application?.country = account?.country
            application?.province = account?.province
        }else{
            nowLocationText.text = UserNameFormatter.getDisplayName(application)
        }
        // Height is set even when null, which clears the label; the fields below are only written
        // when non-empty.
        guestHeightText.text = application?.height
        if (!application?.occupation.isNullOrEmpty()){
            careerEdit.setText(application?.occupation)
        }
        if (!application?.photo.isNullOrEmpty()){
            ImageLoader.getInstance().displayImage(application?.photo, avatarImage, imageOptions)
        }
        if (!application?.weixin.isNullOrEmpty()){
            wxEdit.setText(application?.weixin)
        }
        if (!application?.freeTime.isNullOrEmpty()){
            callTimeEdit.setText(application?.freeTime)
        }

        // Caps input length at 8 characters for the career and 64 for the other two.
        careerEdit.filters = arrayOf(InputFilter.LengthFilter(8))
        wxEdit.filters = arrayOf(InputFilter.LengthFilter(64))
        callTimeEdit.filters = arrayOf(InputFilter.LengthFilter(64))

        updateSubmitButton()
        nowLocationLayout.setOnClickListener(object : GKOnClickListener(){
            override fun onViewClicked(p0: Int, p1: View?) {
                RxBus.post(DeleteImageAction(pageId))
            }
        })
        guestHeightLayout.setOnClickListener(object : GKOnClickListener(){
            override fun onViewClicked(p0: Int, p1: View?) {
                // Requires the row's context to be an Activity, otherwise the cast fails.
                KeyboardUtils.hideKeyboardFromActivity(itemView.context as Activity)
                showHeightPicker()
            }
        })
        avatarImage.setOnClickListener(object : GKOnClickListener(){
            override fun onViewClicked(p0: Int, p1: View?) {
                RxBus.post(AvatarClickEvent(pageId))
            }
        })
        // Detaching the previous watcher keeps one watcher per field across rebinds; without it,
        // each bind would add another writer. The setText calls above run while the old watcher is
        // still attached, but that watcher already writes into the newly stored application.
        careerWatcher?.let { careerEdit.removeTextChangedListener(it) }
        careerEdit.addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                // Stores the trimmed text, so input of only whitespace counts as empty for the
                // checks.
                this@GuestApplicationFormViewHolder.application?.occupation = s?.toString()?.trim()
                updateSubmitButton()
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }
        }.also { careerWatcher = it })

        wxWatcher?.let { wxEdit.removeTextChangedListener(it) }
        wxEdit.addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                this@GuestApplicationFormViewHolder.application?.weixin = s?.toString()?.trim()
                updateSubmitButton()
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }
        }.also { wxWatcher = it })

        callTimeWatcher?.let { callTimeEdit.removeTextChangedListener(it) }
        callTimeEdit.addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                this@GuestApplicationFormViewHolder.application?.freeTime = s?.toString()?.trim()
                updateSubmitButton()
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }
        }.also { callTimeWatcher = it })

        // Called on every bind so that the submit listener is replaced and posts the current
        // pageId.
        bindSubmitClick(pageId)
    }
}
