package com.dorveria.handshake.auth2

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.chuanglan.shanyan_sdk.f.i_2
import com.chuanglan.shanyan_sdk.g.c
import com.dorveria.handshake.R
import com.dorveria.handshake.common.html.DisplayUtils

/**
 * The steps run inside apply, so their return values are discarded and a() is called on the
 * receiver created by c.b().
 */
fun createUiConfig(context: Context, otherLoginClick: (() -> Unit)?): c =
    c.b()
        .apply {
            applyNavBar()
            applyBackground(context)
            applyLogo(context)
            applyNumberField(context)
            applySlogan(context)
            applyLoginButton(context)
            addOtherPhoneButton(context, otherLoginClick)
            applyPrivacyText(context)
        }
        .a()

private fun c.b.applyNavBar() =
    a(false).b("")

private fun c.b.applyBackground(context: Context) =
    a(ColorDrawable(ContextCompat.getColor(context, R.color.auth_wrap_bg)))

private fun c.b.applyLogo(context: Context) =
    j(184)
        .g(120)
        .d(ContextCompat.getDrawable(context, R.drawable.auth_logo))
        .i(80)

private fun c.b.applyNumberField(context: Context) =
    p(265)
        .q(ContextCompat.getColor(context, R.color.auth_phone_number))
        .d(true)
        .r(19)

private fun c.b.applySlogan(context: Context) =
    w(292)
        .x(ContextCompat.getColor(context, R.color.auth_privacy_text))
        .f(false)
        .y(12)

private fun c.b.applyLoginButton(context: Context) =
    a("本机号码一键绑定")
        .d(ContextCompat.getColor(context, R.color.auth_login_text))
        .b(true)
        .e(16)
        .c(ContextCompat.getDrawable(context, R.drawable.auth_login))
        .c(323)

private fun c.b.applyPrivacyText(context: Context) =
    this
        .a("注册表明您同意", "和", "、", "", "")
        .a("星桥用户协议", "https://app.example/webview/agreement")
        .b("星桥隐私协议", "https://app.example/webview/privacy")
        .a(
            ContextCompat.getColor(context, R.color.auth_privacy_text),
            ContextCompat.getColor(context, R.color.auth_privacy)
        )
        .u(13)
        .e(true)
        .b(ContextCompat.getDrawable(context, R.drawable.auth_privacy_uncheck))
        .f(ContextCompat.getDrawable(context, R.drawable.auth_privacy_checked))

/**
 * With a null otherLoginClick the button is still added, but tapping it does nothing.
 */
private fun c.b.addOtherPhoneButton(context: Context, otherLoginClick: (() -> Unit)?): c.b {
    val otherLoginTextView =
        TextView(context).apply {
            val lp =
                RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                )
            lp.addRule(RelativeLayout.CENTER_HORIZONTAL)
            // The margin is given in dp and converted to px, so the button keeps the same physical
            // offset on every screen density.
            lp.setMargins(0, DisplayUtils.dpToPx(389), 0, 0)
            setLayoutParams(lp)
            text = "其他手机号绑定"
            setTextColor(ContextCompat.getColor(context, R.color.auth_phone_other))
            setTextSize(15F)
        }
    return this.a(
        otherLoginTextView,
        true,
        false,
        object : i_2 {
            // Both the context and view arguments are ignored. The callback only forwards to
            // otherLoginClick.
            override fun a(context: Context?, view: View?) {
                otherLoginClick?.invoke()
            }
        },
    )
}
