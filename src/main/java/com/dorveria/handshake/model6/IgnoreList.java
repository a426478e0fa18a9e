package com.dorveria.handshake.model6;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Wraps a uid list under ignore_uids. It is null if the key is absent.
 */
public class IgnoreList {
    @SerializedName("ignore_uids")
    private List<String> ignoreUids;
}
