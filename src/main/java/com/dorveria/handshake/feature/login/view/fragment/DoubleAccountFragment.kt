/*
 * Shows two user accounts from a bind result and offers a different action for each. newInstance
 * stores the type, the bind status as JSON and a token in the arguments. onReadArguments parses
 * them back and builds the avatar display options. onInitViews then fills both account layouts, so
 * bindStatus and imageOptions must be set before it runs. The first slot shows bindStatus.account
 * and opens SettingsFragment. The second shows bindStatus.merged and pops back to the first
 * login-related fragment tag it finds.
 */
package com.dorveria.handshake.feature.login.view.fragment

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.dorveria.handshake.R
import com.dorveria.handshake.auth.PhoneNumberMasker
import com.dorveria.handshake.navigation.args.TitleBundleArgs
import com.dorveria.handshake.common.DebugLog
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.html.HtmlFormat
import com.dorveria.handshake.common.util2.GsonUtils
import com.dorveria.handshake.common.view.fragment.FDFragment
import com.dorveria.handshake.network.model2.BindResult
import com.dorveria.handshake.network.model2.UserInfo

class DoubleAccountFragment : FDFragment() {

    private var type: String? = null
    /**
     * Set from the bind_status_string argument; if parsing throws it keeps its old value, and
     * while it is null no account view gets filled.
     */
    private var bindStatus: BindResult? = null
    private var token: String? = null
    /**
     * Slot 0 and slot 1 layouts, paired by index with the accounts in bindAccountViews; clearViews
     * nulls them.
     */
    private var firstAccountView: View? = null
    private var secondAccountView: View? = null
    /**
     * Built once and shared by both avatar loads.
     */
    private var imageOptions: com.nostra13.universalimageloader.core.DisplayImageOptions? = null

    override fun onReset() {
        super.onReset()
        type = null
        bindStatus = null
        token = null
    }

    override fun clearViews() {
        super.clearViews()
        firstAccountView = null
        secondAccountView = null
    }

    override fun onInitViews(savedInstanceState: Bundle?) {
        super.onInitViews(savedInstanceState)
        firstAccountView = findView(R.id.layout_double_account_first)
        secondAccountView = findView(R.id.layout_double_account_second)
        bindAccountViews()
    }

    override fun onReadArguments(savedInstanceState: Bundle?) {
        super.onReadArguments(savedInstanceState)
        val args = arguments
        if (args != null) {
            this.type = args.getString("type")
            try {
                // BindStatusTypeToken gives Gson the target type; a malformed string is only
                // logged and does not stop the token from being read.
                this.bindStatus = Gson().fromJson<BindResult>(args.getString("bind_status_string"), BindStatusTypeToken().type)
            } catch (e: Exception) {
                DebugLog.debug(className, e.message)
            }
            this.token = args.getString("token")
        }
        // Integer division halves the dimension, e.g. 25px gives a 12px corner radius.
        val corner = resources.getDimensionPixelOffset(R.dimen.width_small_button_in_margin) / 2
        val imageOptions = com.nostra13.universalimageloader.core.DisplayImageOptions.Builder()

        imageOptions.displayer(com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer(corner))
        // One default avatar covers loading, empty URI and load failure.
        imageOptions.showImageOnLoading(R.drawable.ic_default_user_avatar)
        imageOptions.showImageForEmptyUri(R.drawable.ic_default_user_avatar)
        imageOptions.showImageOnFail(R.drawable.ic_default_user_avatar)
        imageOptions.cacheInMemory(true)
        imageOptions.cacheOnDisk(true)
        this.imageOptions = imageOptions.build()
    }

    override fun getLayoutId(): Int = R.layout.fragment_double_account

    private fun bindAccountViews() {
        this.bindStatus?.let {
            // Index 0 is the account and index 1 the merged one; the index also picks the button
            // behaviour, so order here matters.
            val accounts = arrayOf(it.account, it.merged)
            val views = arrayOf(firstAccountView, secondAccountView)

            for (i in 0 until accounts.size) {
                bindAccountView(i, views[i], accounts[i])
            }
        }
    }

    /**
     * A null view skips the slot entirely; a null userInfo still fills it, with an empty avatar
     * URL and empty mobile and nickname values.
     */
    private fun bindAccountView(index: Int, view: View?, userInfo: UserInfo?) {
        // 设置头像
        if (view != null) {
            com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(
                    getAvatarUrl(userInfo),
                    view.findViewById<ImageView>(R.id.img_avatar),
                    imageOptions
            )

            // 设置手机
            val mobileNumber =
                    HtmlFormat.formatHtml(requireContext(),
                            R.string.title_double_account_info_first, arrayOf(
                            HtmlFormat.toColorArg(R.color.button_warning),
                            HtmlFormat.toColorArg(R.color.text_title),
                            maskMobile(userInfo)
                    ), null)
            (view.findViewById<View>(R.id.txt_mobile_number) as TextView).text = mobileNumber

            // 设置昵称
            val nickName = HtmlFormat.formatHtml(requireContext(),
                    R.string.title_double_account_info_second, arrayOf(
                    HtmlFormat.toColorArg(R.color.button_warning),
                    HtmlFormat.toColorArg(R.color.text_title),
                    getSafeNickname(userInfo)
            ), null)
            // Unlike the mobile TextView, which is cast directly, the nickname view is nullable
            // and may be absent from the layout.
            val nickNameTxt = view.findViewById<TextView?>(R.id.txt_nickname)
            nickNameTxt?.text = nickName

            // 设置按钮
            val button = view.findViewById<TextView?>(R.id.btn_submit)
            button?.visibility = View.VISIBLE
            // Slot 0 unbinds through settings; every other index gets the login-and-unbind
            // navigation.
            if (index == 0) {
                button?.text = "去解绑"
                button?.setOnClickListener(object : GKOnClickListener() {
                    override fun onViewClicked(position: Int, view: View) {
                        submitBind()
                    }
                })
            } else {
                button?.text = "登录并解绑"
                button?.setOnClickListener(object : GKOnClickListener() {
                    // Tags are checked in a fixed order against the activity's fragment manager,
                    // and the first match wins. Only the BindMobileFragment branch passes true to
                    // popToTag. That branch and the fallback are the only ones that post
                    // TitleBundleArgs.
                    override fun onViewClicked(position: Int, view: View) {
                        // 返回到已打开的登录相关页面，都没有时直接返回
                        if (activity?.supportFragmentManager?.findFragmentByTag(WeixinLoginFragment.TAG) != null) {
                            popToTag(WeixinLoginFragment.TAG, false)
                        } else if (activity?.supportFragmentManager?.findFragmentByTag(MobileLoginFragment.TAG) != null) {
                            popToTag(MobileLoginFragment.TAG, false)
                        } else if (activity?.supportFragmentManager?.findFragmentByTag(BindMobileFragment.TAG) != null) {
                            popToTag(BindMobileFragment.TAG, true)
                            RxBus.post(TitleBundleArgs())
                        } else {
                            goBack()
                            RxBus.post(TitleBundleArgs())
                        }
                    }
                })
            }
        }
    }

    private fun getAvatarUrl(userInfo: UserInfo?): String {
        return userInfo?.avatar ?: ""
    }

    /**
     * The masker is only called for a non-null mobile; otherwise an empty string is returned.
     */
    private fun maskMobile(userInfo: UserInfo?): String {
        return userInfo?.mobile?.let {
            PhoneNumberMasker.maskPhoneNumber(it)
        } ?: ""
    }

    private fun getSafeNickname(userInfo: UserInfo?): String {
        return userInfo?.nickname ?: ""
    }

    /**
     * Both read only the first account, matching submitBind being wired to the slot 0 button
     * alone.
     */
    private fun getMobile(): String? = this.bindStatus?.account?.mobile
    private fun getNickname(): String? = this.bindStatus?.account?.nickname

    /**
     * A type equal to the literal selects the mobile path; any other type, null included, selects
     * nickname. If the chosen value is null or empty, nothing is posted.
     */
    private fun submitBind() {
        if ("手机号" == type) {
            getMobile()?.let {
                if (!TextUtils.isEmpty(it)) {
                    SettingsFragment.newInstance(type = this.type, mobile = it, nickname = null, token = this.token).postShowEvent()
                }
            }
        } else {
            getNickname()?.let {
                if (!TextUtils.isEmpty(it)) {
                    SettingsFragment.newInstance(type = this.type, mobile = null, nickname = it, token = this.token).postShowEvent()
                }
            }
        }
    }

    companion object Factory {

        /**
         * Also serves as the log tag in onReadArguments.
         */
        private val className = DoubleAccountFragment::class.java.name

        val tagName: String
            get() = className

        /**
         * bindStatus is typed Any but is read back as BindResult, so it must serialize to
         * BindResult's JSON shape.
         */
        @JvmStatic
        fun newInstance(type: String?, bindStatus: Any, tempToken: String): DoubleAccountFragment {
            val fragment = DoubleAccountFragment()
            val bundle = Bundle()
            bundle.putString("type", type)
            bundle.putString("bind_status_string", GsonUtils.toJson2(bindStatus))
            bundle.putString("token", tempToken)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Subclassing TypeToken keeps the BindResult type at runtime for Gson.
     */
    class BindStatusTypeToken : TypeToken<BindResult>()
}
