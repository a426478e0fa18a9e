/*
 * Dialog that asks the user to authorize WeChat and, for a "login" type, runs the whole WeChat
 * login. Confirming requests a WeChat login tagged with this dialog's getHashKey; the matching
 * TaggedValue event from RxBus supplies a code, which is exchanged for a WeChat token and then a
 * server login. A login with a valid state fetches the user, saves token and user in UserSession
 * and posts TitleBundleFlagArgs; otherwise a follow-up fragment is shown. A single tracked
 * ZHProgressDialog covers the requests and is dismissed by the success and error handlers.
 */
package com.dorveria.handshake.feature.login.view.dialog;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.dorveria.handshake.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dorveria.handshake.auth.AuthApi;
import com.dorveria.handshake.auth.model.AccountInfo;
import com.dorveria.handshake.auth.model.LoginRequest;
import com.dorveria.handshake.auth.model.LoginResponse;
import com.dorveria.handshake.network.model2.OAuthToken;
import com.dorveria.handshake.auth.api.LoginService;
import com.dorveria.handshake.common.GKOnClickListener;
import com.dorveria.handshake.common.Logger;
import com.dorveria.handshake.common.model.bus.RxBus;
import com.dorveria.handshake.common.model.holder.TaggedValue;
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction;
import com.dorveria.handshake.common.util.rx.EventSubscriber;
import com.dorveria.handshake.common.utils.ChannelUtils;
import com.dorveria.handshake.common.util2.GsonUtils;
import com.dorveria.handshake.common.utils.text.StringUtils;
import com.dorveria.handshake.common.html.TextViewUtils;
import com.dorveria.handshake.common.view.dialogfragment.ZHDialogFragment;
import com.dorveria.handshake.feature.login.view.fragment.BindWxFailureFragment;
import com.dorveria.handshake.feature.login.view.fragment.DoubleAccountFragment;
import com.dorveria.handshake.module.account.binding.event.WeChatAuthResultEvent;
import com.dorveria.handshake.module.base.helper.ErrorHandler2;
import com.dorveria.handshake.navigation.args.TitleBundleFlagArgs;
import com.dorveria.handshake.feature.common.model.helper.UserSession;
import com.dorveria.handshake.wechat.WeixinHelper;
import com.dorveria.handshake.auth.model.WeixinTokenResponse;
import com.dorveria.handshake.user.UserApi;
import com.dorveria.handshake.model4.UserDetail;
import com.dorveria.handshake.api.service.UserService;

import java.util.HashMap;

import rx.functions.Func1;
import rx.schedulers.Schedulers;

public final class WeChatAuthorizationDialog extends ZHDialogFragment {
    /**
     * Used as the log tag when the stored token JSON fails to parse.
     */
    public static final String TAG = WeChatAuthorizationDialog.class.getName();

    private Bundle extraData;

    private String loginSource;

    private String loginType;

    private TextView titleView;

    private TextView hintView;

    private ImageView confirmImage;

    private ImageView closeImage;

    /**
     * Parsed from the arguments; its access token fills the Authorization header of both the login
     * and the user-info requests, and it is saved to UserSession once a user arrives.
     */
    private OAuthToken tokenDetail;

    /**
     * Only one progress dialog is kept: showProgress replaces it and dismissProgress dismisses and
     * forgets it.
     */
    private ZHProgressDialog progressDialog;

    private final GKOnClickListener clickListener = new GKOnClickListener() {
        @Override
        protected void onViewClicked(int viewId, View view) {
            if (viewId != R.id.iv_auth_close) {
                if (viewId == R.id.iv_confirm) {
                    if ("login".equals(WeChatAuthorizationDialog.this.loginType)) {
                        WeChatAuthorizationDialog.this.showProgress();
                        // getHashKey is the request id; the TaggedValue filter in onContentReady
                        // passes only events carrying this same id.
                        WeixinHelper.getInstance().requestLogin(WeChatAuthorizationDialog.this.getHashKey());
                    } else {
                        // For any type other than "login", confirming just reports true on the bus
                        // and closes; the close icon reports false, and clicks on other views do
                        // nothing.
                        RxBus.post(new WeChatAuthResultEvent(true));
                        WeChatAuthorizationDialog.this.dismissAllowingStateLoss();
                    }
                }
            } else {
                RxBus.post(new WeChatAuthResultEvent(false));
                WeChatAuthorizationDialog.this.dismissAllowingStateLoss();
            }
        }
    };

    private void dismissProgress() {
        DialogFragment dialogFragment = this.progressDialog;
        if (dialogFragment != null) {
            dialogFragment.dismissAllowingStateLoss();
            this.progressDialog = null;
        }
    }

    private String getTokenValue() {
        OAuthToken detail = this.tokenDetail;
        // Falls back to the empty string when no token was parsed.
        return detail == null ? "" : detail.getAccessToken();
    }

    private rx.Observable<UserDetail> createUserInfoObservable() {
        return UserApi.getInstance().withHeaders(buildAuthHeaders()).create(UserService.class).getUserInfo(null).subscribeOn(Schedulers.io());
    }

    private HashMap<String, String> buildAuthHeaders() {
        HashMap<String, String> hashMap = new HashMap<>(1);
        // Example: a token "abc" gives the header value "JWT abc".
        hashMap.put("Authorization", "JWT " + getTokenValue());
        return hashMap;
    }

    private void fetchUserInfo() {
        // doAfterTerminate dismisses the progress dialog after either success or an error reaches
        // the subscriber.
        addSubscription(bindUntilDestroy(createUserInfoObservable()).doAfterTerminate(new rx.functions.Action0() {
            @Override
            public void call() {
                WeChatAuthorizationDialog.this.dismissProgress();
            }
        }).subscribe(new rx.functions.Action1<UserDetail>() {
            @Override
            public void call(UserDetail userInfo) {
                if (userInfo != null) {
                    // The token is saved before the user info, and both before the
                    // TitleBundleFlagArgs event is posted, so both are stored by then.
                    UserSession tokenStore = UserSession.INSTANCE;
                    UserSession.saveTokenDetail(WeChatAuthorizationDialog.this.tokenDetail);
                    UserSession userStore = UserSession.INSTANCE;
                    UserSession.saveUserInfo(userInfo);
                    RxBus.post(new TitleBundleFlagArgs(WeChatAuthorizationDialog.this.loginSource, WeChatAuthorizationDialog.this.extraData, false));
                } else {
                    WeChatAuthorizationDialog.this.showToast("用户数据获取失败", Toast.LENGTH_LONG);
                }
                // The dialog closes whether or not user info arrived; a null result only adds a
                // long toast.
                WeChatAuthorizationDialog.this.dismissAllowingStateLoss();
            }
        }, new ErrorHandler2(getActivity())));
    }

    private void showProgress() {
        DialogFragment dialogFragment = this.progressDialog;
        // An existing progress dialog is dismissed and replaced rather than reused, so at most one
        // is tracked.
        if (dialogFragment == null) {
            this.progressDialog = ZHProgressDialog.createDefault();
        } else {
            dialogFragment.dismissAllowingStateLoss();
            this.progressDialog = ZHProgressDialog.createDefault();
        }
        // Without a fragment manager the new dialog is stored but not shown.
        if (getFragmentManager() != null) {
            this.progressDialog.show(getFragmentManager(), null);
        }
    }

    @Override
    protected void onDestroyHook() {
        super.onDestroyHook();
        this.loginType = null;
        // loginType and tokenDetail are cleared on destroy; loginSource and extraData are kept.
        this.tokenDetail = null;
    }

    @Override
    protected void clearViews() {
        super.clearViews();
        this.titleView = null;
        this.hintView = null;
        this.confirmImage = null;
        this.closeImage = null;
    }

    @Override
    protected void onContentReady() {
        super.onContentReady();
        // The subscription is tracked and bound to destroy, so events stop with the dialog; errors
        // go to IgnoreThrowableAction.
        addSubscription(bindUntilDestroy(RxBus.toObservable(TaggedValue.class)).filter(new Func1<TaggedValue, Boolean>() {
            @Override
            public Boolean call(TaggedValue weChatAuthEvent) {
                return weChatAuthEvent.getRequestId() == WeChatAuthorizationDialog.this.getHashKey();
            }
        }).subscribe(new EventSubscriber<TaggedValue>() {
            @Override
            public void onEvent(TaggedValue weChatAuthEvent) {
                // Only result code 24928 starts the code exchange; any other code shows the
                // event's message as a long toast.
                if (weChatAuthEvent.getResultCode() == 24928) {
                    WeChatAuthorizationDialog.this.loginWithCode(weChatAuthEvent.getAuthCode());
                } else {
                    WeChatAuthorizationDialog.this.showToast(weChatAuthEvent.getMessage(), Toast.LENGTH_LONG);
                }
            }
        }, new IgnoreThrowableAction()));
    }

    @Override
    public void onStart() {
        super.onStart();
        // setCancelable(false) blocks back-key and outside-touch dismissal, so the dialog closes
        // only through the code paths that dismiss it.
        setCancelable(false);
    }

    @Override
    protected void readArguments(Bundle bundle) {
        super.readArguments(bundle);
        Bundle arguments = getArguments();
        if (arguments != null) {
            this.loginSource = arguments.getString("login-source");
            // getBundle returns null when no extra data was given, and the field then stays null.
            this.extraData = arguments.getBundle("login-extra-data");
            this.loginType = arguments.getString("type");
            try {
                // A missing token string gives null from Gson; malformed JSON throws, is logged
                // under TAG, and leaves tokenDetail unchanged.
                this.tokenDetail = (OAuthToken) new Gson().fromJson(arguments.getString("token_detail"), new TypeToken<OAuthToken>() {
                }.getType());
            } catch (Exception e) {
                Logger.log(TAG, e.getMessage());
            }
        } else {
            // Without arguments only loginSource and extraData are reset; loginType and
            // tokenDetail are left as they were.
            this.loginSource = null;
            this.extraData = null;
        }
    }

    @Override
    protected void onCreateContent(Bundle bundle) {
        super.onCreateContent(bundle);
        this.titleView = (TextView) findView(R.id.tv_title);
        this.hintView = (TextView) findView(R.id.tv_message);
        this.confirmImage = (ImageView) findView(R.id.iv_confirm);
        this.closeImage = (ImageView) findView(R.id.iv_auth_close);
        // Only "sign_in" gets 注册成功; "login", any other type and null get 登录成功.
        String title = "sign_in".equals(this.loginType) ? "注册成功" : "登录成功";
        this.titleView.setText(title);
        TextViewUtils.setText(this.hintView, R.string.wechat_authorization_hint);
        this.confirmImage.setOnClickListener(this.clickListener);
        this.closeImage.setOnClickListener(this.clickListener);
    }

    public static WeChatAuthorizationDialog newInstance(String loginSource, Bundle extraData, String type, OAuthToken detail) {
        WeChatAuthorizationDialog weChatAuthorizationDialog = new WeChatAuthorizationDialog();
        Bundle arguments = new Bundle();
        arguments.putString("login-source", loginSource);
        arguments.putBundle("login-extra-data", extraData);
        arguments.putString("type", type);
        // Serialized with GsonUtils and parsed back with Gson in initData, so both must agree on
        // the OAuthToken format.
        arguments.putString("token_detail", GsonUtils.toJson(detail));
        // putStyle writes into the same bundle after the four login entries, before setArguments.
        weChatAuthorizationDialog.putStyle(arguments, 0);
        weChatAuthorizationDialog.setArguments(arguments);
        return weChatAuthorizationDialog;
    }

    /**
     * Chains the WeChat token exchange into the server login; the whole chain is tracked and bound
     * to destroy.
     */
    private void loginWithCode(String code) {
        // Each WeixinTokenResponse from fetchAuthCode is turned into a login call through
        // requestWechatLogin.
        addSubscription(bindUntilDestroy(WeixinHelper.getInstance().getAccessToken(code).flatMap(new Func1<WeixinTokenResponse, rx.Observable<LoginResponse>>() {
            @Override
            public rx.Observable<LoginResponse> call(WeixinTokenResponse weChatAuthCode) {
                return WeChatAuthorizationDialog.this.requestWechatLogin(weChatAuthCode);
            }
        })).doOnError(new rx.functions.Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // doOnError closes the progress dialog before the error is passed to
                // ErrorHandler2; this dialog itself stays open.
                WeChatAuthorizationDialog.this.dismissProgress();
            }
        }).subscribe(new rx.functions.Action1<LoginResponse>() {
            @Override
            public void call(LoginResponse loginResponse) {
                if (loginResponse != null) {
                    WeChatAuthorizationDialog.this.handleLoginResult(loginResponse);
                } else {
                    // A null login response only closes the progress dialog and leaves this dialog
                    // showing.
                    WeChatAuthorizationDialog.this.dismissProgress();
                }
            }
        }, new ErrorHandler2(getActivity())));
    }

    private rx.Observable<LoginResponse> requestWechatLogin(WeixinTokenResponse weChatAuthCode) {
        // The login call carries the parsed token's Authorization header, while the WeChat open id
        // and access token travel in the request body.
        return AuthApi.getInstance().withHeaders(buildAuthHeaders()).create(LoginService.class).login(null, buildLoginRequest(weChatAuthCode)).subscribeOn(Schedulers.io());
    }

    private void handleLoginResult(LoginResponse loginResponse) {
        // A state accepted by StringUtils.isValid leads on to the user fetch, which does its own
        // dismissing; every other state ends in this method.
        if (StringUtils.isValid(loginResponse.getState())) {
            fetchUserInfo();
            return;
        }
        dismissProgress();
        if ("login".equals(this.loginType)) {
            // "login" shows DoubleAccountFragment with the parsed token, "sign_in" shows
            // BindWxFailureFragment with the account token, any other type shows nothing; the
            // dialog closes in all three cases.
            DoubleAccountFragment.newInstance("手机号", loginResponse, getTokenValue()).sendShowEvent();
        } else if ("sign_in".equals(this.loginType)) {
            BindWxFailureFragment.newInstance(extractToken(loginResponse)).sendShowEvent();
        }
        dismissAllowingStateLoss();
    }

    private LoginRequest buildLoginRequest(WeixinTokenResponse weChatAuthCode) {
        LoginRequest loginRequest = new LoginRequest();
        // Only the client id depends on the build channel; grant type is always "password", with
        // the open id as username and the WeChat access token as password.
        if (ChannelUtils.isGooglePlayChannel()) {
            loginRequest.setClientId("weixin_app_gp");
        } else {
            loginRequest.setClientId("weixin_app");
        }
        loginRequest.setGrantType("password");
        loginRequest.setUsername(weChatAuthCode.getOpenId());
        loginRequest.setPassword(weChatAuthCode.getAccessToken());
        return loginRequest;
    }

    private String extractToken(LoginResponse loginResponse) {
        AccountInfo account = loginResponse.getAccount();
        // No account gives the empty string instead of null.
        return account != null ? account.getToken() : "";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_wechat_authorization;
    }
}
