/*
 * Wraps the WeChat OpenSDK as one process-wide object that handles login, payment and sharing.
 * init must run first to create and register wxApi. Each method that sends an SDK request returns
 * without effect while wxApi is null. Login and webpage share remember the caller's requestCode,
 * and share also remembers shareScene, in fields that handleResponse reads when the result
 * arrives; it builds a result event, posts it with RxBus.postSticky and clears those fields. Only
 * one login or share is tracked at a time, because a new request overwrites the fields. When the
 * app is missing, a failure event of the same kind is posted at once instead of sending a request.
 */
package com.dorveria.handshake.wechat;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.text.TextUtils;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.dorveria.handshake.auth3.ApiClient;
import com.dorveria.handshake.auth.model.WeixinTokenResponse;
import com.dorveria.handshake.auth.api.WeixinAuthService;
import com.dorveria.handshake.common.DebugLog;
import com.dorveria.handshake.common.util2.AppUtils;
import com.dorveria.handshake.common.model.bus.RxBus;
import com.dorveria.handshake.common.model.holder.BaseValue;
import com.dorveria.handshake.common.model.holder.TaggedValue;
import com.dorveria.handshake.common.html.DisplayUtils;
import com.dorveria.handshake.file.FileDownloadHelper;
import com.dorveria.handshake.audio.file.StoragePaths;
import com.dorveria.handshake.net.api.RequestHeaders;
import com.dorveria.handshake.navigation.args.IntEvent;
import com.dorveria.handshake.navigation.args.TextEvent;
import com.dorveria.handshake.analytics.bundle.BitmapUtils;
import com.dorveria.handshake.wechat.user.WechatUserResponse;

import java.io.ByteArrayOutputStream;
import java.io.File;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;

import retrofit2.HttpException;
import retrofit2.Response;

/**
 * Weixin(微信) helper, support 1. login 2. share
 */
public final class WeixinHelper {

    /**
     * Assigned only in the Google Play build and otherwise left null; getAccessToken passes it as
     * the channel argument of the token exchange.
     */
    private String channel;

    /**
     * Null until init is called with a non-null context; every request and callback method checks
     * it before use.
     */
    private IWXAPI wxApi;

    /**
     * The caller's code for the login or share in flight, copied into the result event so
     * subscribers can tell requests apart; put back to 0 after an auth or share response.
     */
    private int requestCode = 0;

    /**
     * "moment" for a timeline share or "wechat" for a chat share while one is pending, null
     * otherwise; carried in share result events.
     */
    private String shareScene = null;

    /**
     * Millisecond clock as a decimal string, used as the login request's state value.
     */
    private String createTimestamp() {
        return String.valueOf(System.currentTimeMillis());
    }

    private void resetShareScene() {
        this.shareScene = null;
    }

    private void resetRequestCode() {
        requestCode = 0;
    }

    /**
     * The JVM's class initialisation creates the instance exactly once, on the first getInstance
     * call, without explicit locking.
     */
    private static final class SingletonHolder {

        private static final WeixinHelper instance = new WeixinHelper();
    }

    public static WeixinHelper getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * Private so getInstance is the only way in; outside the Google Play build channel stays null.
     */
    private WeixinHelper() {
        // init channel
        if (AppUtils.isGpVersion()) {
            channel = "weixin_app_gp";
        }
    }

    /**
     * init and sendPayRequest both call this, so the registered app and the pay request use the
     * same id for the current build flag.
     */
    private String getAppId() {
        return AppUtils.isGpVersion() ?
                "YOUR_WECHAT_APP_ID_GP" : "YOUR_WECHAT_APP_ID";
    }

    private String getPartnerId() {
        return "YOUR_WECHAT_PARTNER_ID";
    }

    /**
     * Appends the millisecond clock to the type: type "webpage" at 1234 ms gives "webpage1234",
     * and a null type gives just "1234".
     */
    private String createTransactionId(String type) {
        String transactionId;
        if (type == null) {
            transactionId = String.valueOf(System.currentTimeMillis());
        } else {
            transactionId = type + System.currentTimeMillis();
        }
        return transactionId;
    }

    /**
     * A null or empty URL yields an error observable rather than a download; otherwise the file
     * goes to a random .jpg name under the "wechat" cache path.
     */
    private Observable<File> downloadThumbnail(String url) {
        if (null == url || url.isEmpty()) {
            return Observable.error(new IllegalStateException("Error: imageUrl is empty"));
        }
        StoragePaths storagePaths = StoragePaths.INSTANCE;
        String cachePath = storagePaths.getCachePath("wechat", storagePaths.randomId(), ".jpg");
        return FileDownloadHelper.INSTANCE.downloadFile(url, cachePath);
    }

    /**
     * A null context is ignored and leaves any earlier wxApi in place; otherwise the API is
     * created and the same app id is registered with the SDK before any request is sent.
     */
    public void init(Context context) {
        if (null == context) {
            return;
        }
        String appId = getAppId();
        // init wxApi
        wxApi = WXAPIFactory.createWXAPI(context, appId);
        // to WeChat server
        wxApi.registerApp(appId);
    }

    /**
     * Hands an SDK callback intent to the given handler; before init the intent is dropped.
     */
    public void handleIntent(Intent intent, IWXAPIEventHandler handler) {
        if (null != wxApi) {
            wxApi.handleIntent(intent, handler);
        }
    }

    /**
     * Unregisters the app but keeps the wxApi reference and the pending fields, so later calls
     * still reach the unregistered API.
     */
    public void release() {
        if (null != wxApi) {
            wxApi.unregisterApp();
        }
    }

    /**
     * Returns the message's ext string only for a show-message request; any other type, or a null
     * req, gives null.
     */
    public String extractMessageExt(BaseReq req) {
        if (null == req) {
            return null;
        }
        DebugLog.info("WeixinHelper", "onWXRequest type = " + req.getType());
        String messageExt = null;
        if (ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX == req.getType()
                && req instanceof ShowMessageFromWX.Req) {
            messageExt = ((ShowMessageFromWX.Req) req).message.messageExt;
        }
        return messageExt;
    }

    /**
     * Dispatches on the response type; unknown types and responses of an unexpected class are
     * ignored, and no event is posted for them.
     */
    public void handleResponse(BaseResp resp) {
        if (null == resp) {
            return;
        }
        DebugLog.info("WeixinHelper", "onWXResponse type = " + resp.getType()
                + " errorCode = " + resp.errCode);
        switch (resp.getType()) {
            case ConstantsAPI.COMMAND_SENDAUTH:
                if (null == resp || !(resp instanceof SendAuth.Resp)) {
                    return;
                }
                handleAuthResponse((SendAuth.Resp) resp);
                break;
            case ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX:
                if (null == resp || !(resp instanceof SendMessageToWX.Resp)) {
                    return;
                }
                handleShareResponse((SendMessageToWX.Resp) resp);
                break;
            case ConstantsAPI.COMMAND_PAY_BY_WX:
                if (null == resp || !(resp instanceof PayResp)) {
                    return;
                }
                handlePayResponse((PayResp) resp);
                break;
        }
    }

    /**
     * The event carries the stored requestCode and the auth code from the response. Success sets
     * only the value; cancel and any other error also set a user-facing text. Clearing requestCode
     * afterwards means a later response without a new login reports 0.
     */
    private void handleAuthResponse(SendAuth.Resp resp) {
        DebugLog.info("WeixinHelper", "onOAuthBack statuesCode = " + resp.errCode);
        BaseValue bundle = new TaggedValue(requestCode, resp.code);
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                bundle.setValue(24928);
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                bundle.setValue(24930);
                bundle.setText("取消了授权~");
                break;
            default:
                bundle.setValue(24929);
                bundle.setText("授权失败~");
                break;
        }
        RxBus.postSticky(bundle);
        resetRequestCode();
    }

    /**
     * Built from the stored requestCode and shareScene before both are reset, so the event names
     * the scene the share was sent to.
     */
    private void handleShareResponse(SendMessageToWX.Resp resp) {
        DebugLog.info("WeixinHelper", "onSendToWXBack statuesCode = " + resp.errCode);
        BaseValue bundle = new IntEvent(requestCode, shareScene);
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                bundle.setText("分享成功~");
                bundle.setValue(24928);
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                bundle.setText("取消了分享~");
                bundle.setValue(24930);
                break;
            default:
                bundle.setText("分享失败~");
                bundle.setValue(24929);
                break;
        }
        RxBus.postSticky(bundle);
        resetRequestCode();
        resetShareScene();
    }

    /**
     * Pay events are keyed by prepayId in value2 rather than by requestCode, so neither stored
     * field is read or cleared here.
     */
    private void handlePayResponse(PayResp resp) {
        DebugLog.info("WeixinHelper", "onPayBack statuesCode = " + resp.errCode);
        TextEvent bundle = new TextEvent();
        bundle.setValue2(resp.prepayId);
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                bundle.setValue(24928);
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                bundle.setText("取消了支付~");
                bundle.setValue(24930);
                break;
            default:
                bundle.setText("支付失败~");
                bundle.setValue(24929);
                break;
        }
        RxBus.postSticky(bundle);
    }

    /**
     * With no wxApi nothing is posted. When the app is missing, the failure event uses the
     * argument directly and the field is left untouched. Otherwise the code is stored before
     * sending, so the auth response can carry it.
     */
    public void requestLogin(int requestCode) {
        if (null == wxApi) {
            return;
        }

        if (!wxApi.isWXAppInstalled()) {
            BaseValue bundle = new TaggedValue(requestCode);
            bundle.setValue(24929);
            bundle.setText("要先安装微信哦~");
            RxBus.postSticky(bundle);
            return;
        }
        this.requestCode = requestCode;

        // send request
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = createTimestamp();
        // The boolean result of sendReq is only logged; a refused send posts no event.
        DebugLog.debug("flag", "" + wxApi.sendReq(req));
    }

    /**
     * Every failure event carries the prepayId in value2, matching the event handlePayResponse
     * posts, so one subscriber can handle both paths.
     */
    public void sendPayRequest(String prepayId, String sign, String nonceStr, String timeStamp, String packageValue) {
        if (null == wxApi) {
            return;
        }

        if (!wxApi.isWXAppInstalled()) {
            TextEvent bundle = new TextEvent();
            bundle.setValue2(prepayId);
            bundle.setValue(24929);
            bundle.setText("要先安装微信哦~");
            RxBus.postSticky(bundle);
            return;
        }

        String partnerId = getPartnerId();
        if (TextUtils.isEmpty(partnerId)) {
            TextEvent bundle = new TextEvent();
            bundle.setValue2(prepayId);
            bundle.setValue(24929);
            bundle.setText("无效的PrepayID~");
            RxBus.postSticky(bundle);
            return;
        }

        // The request is filled from the build's app id, the partner id and the server-signed
        // fields; the package value is fixed to "Sign=WXPay".
        PayReq payReq = new PayReq();
        payReq.appId = getAppId();
        payReq.partnerId = partnerId;
        payReq.prepayId = prepayId;
        payReq.packageValue = "Sign=WXPay";
        payReq.nonceStr = nonceStr;
        payReq.timeStamp = timeStamp;
        payReq.sign = sign;
        wxApi.sendReq(payReq);
    }

    /**
     * 根据authCode 获取用户 access_token
     *
     * @return WechatUserResponse
     */
    public Observable<WechatUserResponse> getAccessToken(String authCode) {
        // An empty code fails at once without a network call.
        if (TextUtils.isEmpty(authCode)) {
            return Observable.error(new IllegalArgumentException(
                    "WeixinHelper getAccessToken params code is null"));
        }

        // Sends the code with the auth headers on the io scheduler. A non-2xx response becomes an
        // HttpException that wraps the response; a successful body is converted by
        // WechatUserResponse.from.
        return ApiClient.getInstance()
                .withHeaders(RequestHeaders.getInstance().getAuthHeaders())
                .create(WeixinAuthService.class)
                .getWeixinTokenResponse(null, authCode, channel)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .flatMap(new Func1<Response<WeixinTokenResponse>, Observable<WechatUserResponse>>() {
                    @Override
                    public Observable<WechatUserResponse> call(Response<WeixinTokenResponse> response) {
                        if (response.isSuccessful()) {
                            return Observable.just(WechatUserResponse.from(response.body()));
                        }
                        return Observable.error(new HttpException(response));
                    }
                });
    }

    /**
     * Every check fails silently, with no event posted. The thumbnail must be an absolute http or
     * https URL because it is downloaded before sharing.
     */
    public void shareWebpageFromUrl(final String webpageUrl, final String title,
                                    final String description, String thumbnailUrl,
                                    final boolean timelineFlag, final int requestCode) {
        if (TextUtils.isEmpty(webpageUrl)) {
            return;
        }
        if (TextUtils.isEmpty(title)) {
            return;
        }
        if (TextUtils.isEmpty(description)) {
            return;
        }
        if (TextUtils.isEmpty(thumbnailUrl)) {
            return;
        }
        // must start with http:// or https://
        if (!thumbnailUrl.startsWith("http://") && !thumbnailUrl.startsWith("https://")) {
            return;
        }

        // After the download the file is decoded, re-encoded with BitmapUtils.toJpegBytes because
        // decodeSampledThumbnail reads a byte array, then reduced to a 150 by 150 square and
        // shared.
        downloadThumbnail(thumbnailUrl).flatMap(new Func1<File, Observable<Void>>() {
            @Override
            public Observable<Void> call(File file) {
                if (file != null && file.exists()) {
                    Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                    byte[] jpegBytes = BitmapUtils.toJpegBytes(bitmap);
                    Bitmap sampledBitmap = decodeSampledThumbnail(jpegBytes);
                    // When sampling or cropping fails nothing is shared and no event is posted.
                    if (sampledBitmap != null) {
                        shareWebpage(webpageUrl, title, description, sampledBitmap, timelineFlag, requestCode);
                    }
                }
                return null;
            }
        }).subscribe(new Subscriber<Void>() {
            @Override
            public void onCompleted() {
                // no-op
            }

            @Override
            public void onError(Throwable e) {
                // Download and processing errors are only logged, so the caller gets no result
                // event for them.
                DebugLog.debug("Exception", e.getMessage());
            }

            @Override
            public void onNext(Void aVoid) {

            }
        });
    }

    /**
     * The argument checks return before any state changes and post nothing; only the missing-app
     * case below posts a failure.
     */
    public void shareWebpage(String webpageUrl, String title,
                             String description, Bitmap thumbnail,
                             boolean timelineFlag, int requestCode) {
        if (TextUtils.isEmpty(webpageUrl)) {
            return;
        }
        if (TextUtils.isEmpty(title)) {
            return;
        }
        if (TextUtils.isEmpty(description)) {
            return;
        }
        if (null == thumbnail) {
            return;
        }
        if (null == wxApi) {
            return;
        }
        // Stored before the install check so the failure event carries this request's code and
        // scene, which are then cleared again.
        this.requestCode = requestCode;
        this.shareScene = timelineFlag ? "moment" : "wechat";

        if (!wxApi.isWXAppInstalled()) {
            BaseValue bundle = new IntEvent(requestCode, shareScene);
            bundle.setValue(24929);
            bundle.setText("要先安装微信哦~");
            RxBus.postSticky(bundle);
            resetRequestCode();
            resetShareScene();
            return;
        }
        WXWebpageObject webpageObject = new WXWebpageObject();
        webpageObject.webpageUrl = webpageUrl;
        WXMediaMessage msg = new WXMediaMessage(webpageObject);
        msg.title = title;
        msg.description = description;
        // The thumbnail is recycled here, so callers must not use that bitmap after this call.
        byte[] bytes = compressToJpeg(thumbnail, true);
        msg.thumbData = bytes;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.message = msg;
        req.transaction = createTransactionId("webpage");
        // The timeline flag selects both the SDK scene constant and the stored scene name, so the
        // two always agree.
        req.scene = timelineFlag ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        wxApi.sendReq(req);
    }

    /**
     * @param userName   拉起的小程序的username
     * @param path       拉起小程序页面的可带参路径
     */
    public void shareMiniProgram(String webpageUrl, String userName, String path, String title, String description, byte[] thumbData) {
        // No argument checks. The missing-app event carries whatever requestCode and shareScene
        // are currently stored, since this method never sets them, and the share response will do
        // the same.
        if (null == wxApi) {
            return;
        }

        if (!wxApi.isWXAppInstalled()) {
            BaseValue bundle = new IntEvent(requestCode, shareScene);
            bundle.setValue(24929);
            bundle.setText("要先安装微信哦~");
            RxBus.postSticky(bundle);
            return;
        }


        WXMiniProgramObject mp = new WXMiniProgramObject();
        mp.webpageUrl = webpageUrl;
        mp.userName = userName;
        mp.path = path;
        // Requests a share ticket from the mini program share; the scene is always a chat session.
        mp.withShareTicket = true;
        //0是正式版本，1是开发，2是体验版
        mp.miniprogramType = getMiniProgramType();
        WXMediaMessage msg = new WXMediaMessage(mp);
        msg.title = title;
        msg.description = description;
        msg.thumbData = thumbData;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = createTransactionId("miniProgram");
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneSession;

        wxApi.sendReq(req);
    }

    /**
     * Always returns the release type, so shared mini programs open the release version.
     */
    private int getMiniProgramType() {
        return WXMiniProgramObject.MINIPTOGRAM_TYPE_RELEASE;
    }

    /**
     * JPEG at quality 85. The bitmap is recycled only after compress has read it. Closing a
     * ByteArrayOutputStream has no effect on the bytes already copied out.
     */
    private byte[] compressToJpeg(Bitmap bitmap, boolean recycle) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 85, outputStream);
        if (recycle) {
            bitmap.recycle();
        }
        byte[] bytes = outputStream.toByteArray();
        try {
            outputStream.close();
        } catch (Exception e) {
            DebugLog.debug("Exception", e.getMessage());
        }
        return bytes;
    }

    /**
     * Decodes in two passes: the first reads only the bounds to choose a power-of-two sample size
     * that fits the screen, and the second decodes in RGB_565 at that size. Returns null when the
     * data cannot be decoded.
     */
    private Bitmap decodeSampledThumbnail(byte[] data) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        int reqWidth = DisplayUtils.getScreenWidth();
        int reqHeight = DisplayUtils.getScreenHeight();
        int inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        options.inSampleSize = inSampleSize;
        Bitmap sampledBitmap = BitmapFactory.decodeByteArray(
                data, 0, data.length, options);
        if (null == sampledBitmap) {
            return null;
        }

        // scale the shorter side to 150px and crop the centered square
        Matrix matrix = new Matrix();
        int width = sampledBitmap.getWidth();
        int height = sampledBitmap.getHeight();
        float xScale = 150.0F / width;
        float yScale = 150.0F / height;
        // Taking the larger scale makes the shorter side 150: for 600 by 400, xScale is 0.25 and
        // yScale 0.375, so 0.375 maps the 400 side to 150.
        float scale = Math.max(xScale, yScale);
        matrix.setScale(scale, scale);

        int offsetX = 0;
        int offsetY = 0;
        // For that 600 by 400 landscape image offsetX is 100 and width becomes 400, so a centred
        // 400 square is cut and scaled to 150; a 400 by 600 portrait gets offsetY 100 and keeps
        // width 400; a square needs no offset.
        if (sampledBitmap.getHeight() > sampledBitmap.getWidth()) {
            offsetY = (int) ((sampledBitmap.getHeight() - sampledBitmap.getWidth()) / 2F);
        } else if (sampledBitmap.getHeight() < sampledBitmap.getWidth()) {
            offsetX = (int) ((sampledBitmap.getWidth() - sampledBitmap.getHeight()) / 2F);
            width = height;
        }

        Bitmap newBitmap = Bitmap.createBitmap(sampledBitmap, offsetX, offsetY, width, width, matrix, false);
        // createBitmap can return the source itself when nothing changes, so the source is
        // recycled only when a new bitmap was made, and the returned bitmap is never recycled.
        if (sampledBitmap != newBitmap) {
            sampledBitmap.recycle();
        }
        return newBitmap;
    }

    /**
     * The result is always a power of two and at least 1. For a 1000 by 4000 image with bounds of
     * 1080 by 1920, it goes 1, 2, 4 and stops at 4, because 250 by 1000 is within both bounds.
     */
    private int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        // These come from the bounds-only pass; if that pass could not decode the data, both are
        // -1, neither bound is exceeded and the result stays 1.
        int height = options.outHeight;
        int width = options.outWidth;

        if (height > reqHeight || width > reqWidth) {
            while (height / inSampleSize > reqHeight || width / inSampleSize > reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

}
