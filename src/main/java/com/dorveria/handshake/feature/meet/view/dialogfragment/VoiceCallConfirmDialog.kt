/*
 * Asks the user to confirm a privacy-protected voice call. The message shows the user's own mobile
 * number with its middle four digits masked, worded for offline or other meet types. newInstance
 * packs the source page id, meet type and a Gson-serialized analytics screen helper into the
 * arguments, and readArguments restores them. Tapping dial dismisses and posts DialEvent with the
 * source page id; cancel only dismisses. Each toggle of the checkbox stores a no-prompt-again flag
 * in shared preferences.
 */
package com.dorveria.handshake.feature.meet.view.dialogfragment

import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.TextView

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import com.dorveria.handshake.R
import com.dorveria.handshake.module.meet.model.event.DialEvent
import com.dorveria.handshake.feature.common.model.helper.UserSession as CurrentUserHolder
import com.dorveria.handshake.tracking.SensorsEventParams as ScreenViewHelper
import com.dorveria.handshake.analytics.SensorsTracker as AnalyticsTracker
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.model.bus.RxBus as EventBus
import com.dorveria.handshake.common.model.bus.PrefsStore as SharedPrefs
import com.dorveria.handshake.common.view.dialogfragment.ZHBaseDialogFragment

import java.util.HashMap
import java.util.Locale

class VoiceCallConfirmDialog : ZHBaseDialogFragment() {

    /**
     * Set from the arguments; getInt returns 0 when the key is missing.
     */
    private var sourcePageId: Int? = null
    private var meetType: String? = null
    /**
     * Deserialized from JSON in readArguments; it is null when the caller passed none or parsing
     * failed, and then trackButtons records nothing.
     */
    private var screenHelper: ScreenViewHelper? = null

    private var messageView: TextView? = null
    private var dialButton: TextView? = null
    private var cancelButton: TextView? = null
    private var noPromptCheckBox: CheckBox? = null

    private fun trackButtons() {
        // Copied to a local so the null check holds for the whole block.
        val screenViewHelper = screenHelper
        if (screenViewHelper != null) {
            val cancelMap = HashMap<String, Any>(2)
            cancelMap["element_content"] = "关于隐私拨号"
            cancelMap["category_content"] = "取消"
            AnalyticsTracker.trackView(cancelButton, screenViewHelper, cancelMap)
            val dialMap = HashMap<String, Any>(2)
            dialMap["element_content"] = "关于隐私拨号"
            dialMap["category_content"] = "拨打"
            AnalyticsTracker.trackView(dialButton, screenViewHelper, dialMap)
        }
    }

    private fun buildMessage(): String {
        val phone = CurrentUserHolder.getUser()?.mobile
        // Masks the middle four digits of the phone number
        val formattedPhone = if (!phone.isNullOrEmpty()) {
            // Example: 12345678901 becomes 123****8901; a number with fewer than eleven digits has
            // no match and is shown unchanged.
            Regex("(\\d{3})\\d{4}(\\d{4})").replace(phone, "$1****$2")
        } else {
            null
        }
        // The description string for the meet type serves as the format pattern, with the masked
        // number as its argument.
        return String.format(Locale.getDefault(), getString(getDescriptionResId()), formattedPhone)
    }

    private fun getDescriptionResId(): Int {
        // Only the exact type "offline" gets the offline wording; null or any other value gets the
        // default text.
        return when (meetType) {
            "offline" -> R.string.voice_call_confirm_description_offline
            else -> R.string.voice_call_confirm_description
        }
    }

    private fun saveNoPromptAgain(noPromptAgain: Boolean) {
        // Written on each toggle, so unchecking stores false again.
        SharedPrefs.putBoolean("no_prompt_again", noPromptAgain)
    }

    override fun onRelease() {
        super.onRelease()
        // Drops the analytics helper here; view references are dropped separately in
        // clearRootView.
        screenHelper = null
    }

    override fun clearRootView() {
        super.clearRootView()
        messageView = null
        cancelButton = null
        dialButton = null
        noPromptCheckBox = null
    }

    override fun getLayoutResId(): Int = R.layout.dialog_voice_call_confirm

    override fun readArguments(bundle: Bundle?) {
        super.readArguments(bundle)
        sourcePageId = arguments?.getInt(Factory.KEY_SOURCE_PAGE_ID)
        meetType = arguments?.getString(Factory.KEY_MEET_TYPE)
        // A null helper from newInstance is stored as the JSON text null and reads back as null.
        // Any parse exception is swallowed and also leaves screenHelper null.
        try {
            val screenHelperJsonString = arguments?.getString(Factory.KEY_PARENT_SA_APP_VIEW_SCREEN_HELPER)
            val gson = Gson()
            screenHelper = gson.fromJson<ScreenViewHelper>(screenHelperJsonString, ScreenHelperToken().type)
        } catch (exception: Exception) {
        }
    }

    override fun onViewReady(savedInstanceState: Bundle?) {
        messageView = findView(R.id.tvMessage) as TextView?
        noPromptCheckBox = findView(R.id.cbNoPromptAgain) as CheckBox?
        cancelButton = findView(R.id.tvCancel) as TextView?
        dialButton = findView(R.id.tvDial) as TextView?

        messageView?.text = buildMessage()
        // Runs after the buttons are looked up, because it reports them by view.
        trackButtons()

        // Both buttons share one listener that tells them apart by view id.
        cancelButton?.setOnClickListener(clickListener)
        dialButton?.setOnClickListener(clickListener)

        noPromptCheckBox?.setOnCheckedChangeListener(checkedListener)
    }

    private val clickListener = object : GKOnClickListener() {
        override fun onViewClicked(id: Int, v: View) {
            // Either button dismisses; only the dial button then posts DialEvent, carrying the
            // source page id read from the arguments.
            dismiss()
            if (id == R.id.tvDial) {
                EventBus.post(DialEvent(sourcePageId!!))
            }
        }
    }

    private val checkedListener = object : CompoundButton.OnCheckedChangeListener {
        @SensorsDataInstrumented
        override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
            saveNoPromptAgain(isChecked)
            SensorsDataAutoTrackHelper.trackViewOnClick(buttonView)
        }
    }

    companion object Factory {
        private const val KEY_SOURCE_PAGE_ID = "source_page_id"
        private const val KEY_MEET_TYPE = "meet_type"
        private const val KEY_PARENT_SA_APP_VIEW_SCREEN_HELPER = "parent_sa_app_view_screen_helper"
        /**
         * Returns null when the current user has no mobile number, so callers must be ready to
         * show no dialog. The screen helper goes into the bundle as a JSON string.
         */
        fun newInstance(sourcePageId: Int, meetType: String, screenHelper: ScreenViewHelper?): VoiceCallConfirmDialog? {
            if (CurrentUserHolder.getUser() ?.mobile.isNullOrEmpty()) {
                return null
            }
            val fragment = VoiceCallConfirmDialog()
            val arguments = Bundle()
            arguments.putInt(KEY_SOURCE_PAGE_ID, sourcePageId)
            arguments.putString(KEY_MEET_TYPE, meetType)
            arguments.putString(KEY_PARENT_SA_APP_VIEW_SCREEN_HELPER, Gson().toJson(screenHelper))
            fragment.arguments = arguments
            fragment.putStyle(arguments, STYLE_NORMAL)
            return fragment
        }
    }

    /**
     * Gives Gson the concrete ScreenViewHelper type used when deserializing in readArguments.
     */
    class ScreenHelperToken : TypeToken<ScreenViewHelper>() {}
}
