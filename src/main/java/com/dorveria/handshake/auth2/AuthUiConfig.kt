/*
 * Builds the ShanYan one-click login page config by running a chain of builder steps on a single
 * ShanYanUIConfig.Builder and then calling build(). The steps set the nav bar, a plain colour
 * background, the logo, the phone number field, the slogan, the login button, a custom text view
 * and the privacy agreement line. All steps change the same builder, so their order only matters
 * where two steps set the same option, and here none do. The custom text view is the only
 * interactive part added here, and its taps go to the optional otherLoginClick callback.
 */
package com.dorveria.handshake.auth2

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.chuanglan.shanyan_sdk.listener.ShanYanCustomInterface
import com.chuanglan.shanyan_sdk.tool.ShanYanUIConfig
import com.dorveria.handshake.R
import com.dorveria.handshake.common.html.DisplayUtils

/**
 * The steps run inside apply, so their return values are discarded and build() is called on the
 * receiver created by ShanYanUIConfig.Builder().
 */
fun createUiConfig(context: Context, otherLoginClick: (() -> Unit)?): ShanYanUIConfig =
    ShanYanUIConfig.Builder()
        .apply {
            applyNavBar()
            applyBackground(context)
            applyLogo(context)
            applyNumberField(context)
            applySlogan(context)
            applyLoginButton(context)
            // The callback is passed through unchanged, so passing null still shows the text view,
            // but tapping it runs no app code.
            addOtherPhoneButton(context, otherLoginClick)
            applyPrivacyText(context)
        }
        .build()

/**
 * Keeps the nav bar visible but sets its title text to an empty string.
 */
private fun ShanYanUIConfig.Builder.applyNavBar() =
    setAuthNavHidden(false).setNavText("")

/**
 * The background is a ColorDrawable made from a colour resource, not an image.
 */
private fun ShanYanUIConfig.Builder.applyBackground(context: Context) =
    setAuthBGImgPath(ColorDrawable(ContextCompat.getColor(context, R.color.auth_wrap_bg)))

/**
 * The logo width, height and Y offset are passed as raw numbers, while the custom view further
 * down converts its margin with DisplayUtils.dpToPx.
 */
private fun ShanYanUIConfig.Builder.applyLogo(context: Context) =
    setLogoWidth(184)
        .setLogoHeight(120)
        .setLogoImgPath(ContextCompat.getDrawable(context, R.drawable.auth_logo))
        .setLogoOffsetY(80)

/**
 * The number field uses bold text at size 19 in its own colour resource.
 */
private fun ShanYanUIConfig.Builder.applyNumberField(context: Context) =
    setNumFieldOffsetY(265)
        .setNumberColor(ContextCompat.getColor(context, R.color.auth_phone_number))
        .setNumberBold(true)
        .setNumberSize(19)

/**
 * The slogan reuses the privacy text colour resource, so changing auth_privacy_text recolours
 * both.
 */
private fun ShanYanUIConfig.Builder.applySlogan(context: Context) =
    setSloganOffsetY(292)
        .setSloganTextColor(ContextCompat.getColor(context, R.color.auth_privacy_text))
        .setSloganHidden(false)
        .setSloganTextSize(12)

/**
 * The button label is fixed text, and its background comes from the auth_login drawable.
 */
private fun ShanYanUIConfig.Builder.applyLoginButton(context: Context) =
    setLogBtnText("本机号码一键绑定")
        .setLogBtnTextColor(ContextCompat.getColor(context, R.color.auth_login_text))
        .setLogBtnTextBold(true)
        .setLogBtnTextSize(16)
        .setLogBtnImgPath(ContextCompat.getDrawable(context, R.drawable.auth_login))
        .setLogBtnOffsetY(323)

/**
 * Sets the prefix and joining words around the two agreement links, two colour resources, a text
 * size of 13, the checkbox state flag (set to true) and separate checkbox drawables for the
 * unchecked and checked states.
 */
private fun ShanYanUIConfig.Builder.applyPrivacyText(context: Context) =
    this
        .setPrivacyText("注册表明您同意", "和", "、", "", "")
        .setAppPrivacyOne("星桥用户协议", "https://app.example/webview/agreement")
        .setAppPrivacyTwo("星桥隐私协议", "https://app.example/webview/privacy")
        .setAppPrivacyColor(
            ContextCompat.getColor(context, R.color.auth_privacy_text),
            ContextCompat.getColor(context, R.color.auth_privacy)
        )
        .setPrivacyTextSize(13)
        .setPrivacyState(true)
        .setUncheckedImgPath(ContextCompat.getDrawable(context, R.drawable.auth_privacy_uncheck))
        .setCheckedImgPath(ContextCompat.getDrawable(context, R.drawable.auth_privacy_checked))

/**
 * Returns the builder so it can sit in the same chain as the other steps. The text view is created
 * new on every call, so each built config gets its own view.
 */
private fun ShanYanUIConfig.Builder.addOtherPhoneButton(context: Context, otherLoginClick: (() -> Unit)?): ShanYanUIConfig.Builder {
    val otherLoginTextView =
        TextView(context).apply {
            val lp =
                RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                )
            // RelativeLayout params are used so CENTER_HORIZONTAL can centre the view, and its
            // vertical place comes only from the top margin.
            lp.addRule(RelativeLayout.CENTER_HORIZONTAL)
            lp.setMargins(0, DisplayUtils.dpToPx(389f), 0, 0)
            setLayoutParams(lp)
            text = "其他手机号绑定"
            setTextColor(ContextCompat.getColor(context, R.color.auth_phone_other))
            setTextSize(15F)
        }
    return this.addCustomView(
        otherLoginTextView,
        true,
        false,
        object : ShanYanCustomInterface {
            override fun onClick(context: Context?, view: View?) {
                // Null-safe call: a null callback makes the tap a no-op here.
                otherLoginClick?.invoke()
            }
        },
    )
}
