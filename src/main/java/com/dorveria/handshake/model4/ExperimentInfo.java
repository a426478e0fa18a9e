/*
 * Pairs a GroupStage read from abtest with a UserDetail2 read from user.
 */
package com.dorveria.handshake.model4;

import com.google.gson.annotations.SerializedName;

public class ExperimentInfo {
    @SerializedName("abtest")
    private GroupStage abTest;
    @SerializedName("user")
    private UserDetail2 user;
}
