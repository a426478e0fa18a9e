/*
 * Shows the screen reached when binding a WeChat account fails, filling its message with the
 * mobile phone number from the fragment arguments. newInstance packs the number into a Bundle,
 * readArguments copies it into mMobilePhone, and initViews assigns both text views before
 * showFailureContent writes to them. The close icon calls goBack; the jump-to-login link calls
 * popBackStackCount with 3.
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

public final class BindWxFailureFragment extends FDFragment {

    private static final String PARAM_MOBILE_PHONE = "param_mobile_phone";

    private String mMobilePhone;

    private TextView mMessageView;

    private TextView mStepsView;

    // region Lifecycle

    public static BindWxFailureFragment newInstance(String mobilePhone) {
        BindWxFailureFragment fragment = new BindWxFailureFragment();
        Bundle arguments = new Bundle();
        arguments.putString(PARAM_MOBILE_PHONE, mobilePhone);
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Same layout resource as the phone-failure screen, so the view ids looked up in initViews
     * come from that layout.
     */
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
     * Html.fromHtml parses the formatted template, so markup in the string resource is rendered.
     * The three steps are a newline-separated literal.
     */
    private void showFailureContent() {
        String messageTemplate = getString(R.string.message_bind_wx_failure);
        Spanned message = Html
                .fromHtml(String.format(Locale.getDefault(), messageTemplate, mMobilePhone));
        mMessageView.setText(message);
        String steps = "1. 先用微信号登录\n2. 然后解绑另一个手机号\n3. 再绑定本手机号";
        mStepsView.setText(steps);
    }

    // endregion

    // region Protected Methods

    @Override
    protected void readArguments(Bundle arguments) {
        super.readArguments(arguments);
        // Reads from getArguments() rather than from the passed parameter; when no arguments were
        // set, mMobilePhone stays null.
        Bundle bundle = getArguments();
        if (bundle != null) {
            mMobilePhone = bundle.getString(PARAM_MOBILE_PHONE);
        }
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setupCloseButton();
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
