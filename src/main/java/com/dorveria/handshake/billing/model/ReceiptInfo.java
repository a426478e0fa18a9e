/*
 * Gson-mapped receipt payload with a sandbox flag and page name. isSandbox is a boxed Boolean, so
 * it is null rather than false when the key is absent.
 */
package com.dorveria.handshake.billing.model;

import com.google.gson.annotations.SerializedName;

public class ReceiptInfo {

    // 支付凭证
    @SerializedName("receipt")
    private String receipt;

    // 是否为沙盒环境
    @SerializedName("is_sandbox")
    private Boolean isSandbox;

    @SerializedName("page_name")
    private String pageName;
}
