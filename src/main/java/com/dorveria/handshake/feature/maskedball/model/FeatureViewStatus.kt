/*
 * Two mutable Gson-mapped flags, viewed and updated, each defaulting to false.
 */
package com.dorveria.handshake.feature.maskedball.model

import com.google.gson.annotations.SerializedName

class FeatureViewStatus(
    @SerializedName("has_viewed_this_feature")
    var hasViewedThisFeature: Boolean = false,
    @SerializedName("updated")
    var updated: Boolean = false
)
