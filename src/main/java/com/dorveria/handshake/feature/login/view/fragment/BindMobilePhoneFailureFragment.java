/*
 * Shows the screen reached when binding a mobile phone fails. It fills a message template with a
 * nickname taken from the fragment arguments and adds a fixed three-step instruction text.
 * newInstance stores the nickname in a Bundle, readArguments copies it into mWxNickname, and
 * initViews looks up both text views before calling showFailureContent. The close icon calls
 * goBack, while the jump-to-login link calls popBackStackCount with 3.
 */
package com.dorveria.handshake.feature.login.view.fragment;

import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.TextView;

import com.dorveria.handshake.R;
import com.dorveria.handshake.common.GKOnClickListener;
import com.dorveria.handshake.common.view.fragment.FDFragment;

import java.util.Locale;

public final class BindMobilePhoneFailureFragment extends FDFragment {

    /**
     * Bundle key used by both newInstance and readArguments; the two must share this constant or
     * the nickname is not found.
     */
    private static final String PARAM_WX_NICKNAME = "param_wx_nickname";

    private String mWxNickname;

    private TextView mMessageView;

    private TextView mStepsView;

    // region Lifecycle

    public static BindMobilePhoneFailureFragment newInstance(String wxNickname) {
        BindMobilePhoneFailureFragment fragment = new BindMobilePhoneFailureFragment();
        Bundle arguments = new Bundle();
        arguments.putString(PARAM_WX_NICKNAME, wxNickname);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_bind_mobile_phone_failure;
    }

    // endregion

    // region Private Methods

    private void setupCloseButton() {
        findViewById(R.id.image_view_close).setOnClickListener(new GKOnClickListener() {

            @Override
            protected void onViewClick(int viewId, View view) {
                goBack();
            }
        });
    }

    /**
     * The nickname goes into the template through String.format, and Html.fromHtml then parses the
     * result, so markup in the template is rendered. A null nickname is substituted as an empty
     * string. The steps are a literal joined by newlines, not a string resource.
     */
    private void showFailureContent() {
        String messageTemplate = getString(R.string.message_bind_mobile_phone_failure);
        Spanned message = Html
                .fromHtml(String.format(Locale.getDefault(), messageTemplate,
                        mWxNickname != null ? mWxNickname : ""));
        mMessageView.setText(message);
        String steps = "1. 先用手机号登录\n2. 然后解绑另一个微信号\n3. 再绑定本微信号";
        mStepsView.setText(steps);
    }

    // endregion

    // region Protected Methods

    @Override
    protected void readArguments(Bundle arguments) {
        super.readArguments(arguments);
        Bundle bundle = getArguments();
        if (bundle != null) {
            mWxNickname = bundle.getString(PARAM_WX_NICKNAME);
        }
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setupCloseButton();
        // Both views must be assigned before showFailureContent runs at the end of this method,
        // because it writes to them directly.
        mMessageView = (TextView) findViewById(R.id.text_view_message);
        mStepsView = (TextView) findViewById(R.id.text_view_steps);
        findViewById(R.id.text_view_jump_login).setOnClickListener(new GKOnClickListener() {

            @Override
            protected void onViewClick(int viewId, View view) {
               popBackStackCount(3);
            }
        });
        showFailureContent();
    }

    // endregion

}
