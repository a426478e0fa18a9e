/*
 * Re-reads a WeixinTokenResponse as this subclass by passing it and the target class to
 * GsonUtils.fromJson.
 */
package com.dorveria.handshake.wechat.user;

import com.dorveria.handshake.auth.model.WeixinTokenResponse;
import com.dorveria.handshake.common.util2.GsonUtils;

public final class WechatUserResponse extends WeixinTokenResponse {

    public static WechatUserResponse from(WeixinTokenResponse response) {
        return GsonUtils.fromJson(response, WechatUserResponse.class);
    }
}
