/*
 * Holds four nullable fields describing a webpage to share. Gson maps them to snake_case keys, and
 * only getters are exposed. Because the class implements java.io.Serializable, instances can be
 * passed wherever that interface is required.
 */
package com.dorveria.handshake.network.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class ShareWebpageData(
    @SerializedName("webpage_url") private var webpageUrl: String?,
    @SerializedName("title") private var title: String?,
    @SerializedName("description") private var description: String?,
    @SerializedName("thumb_data_url") private var thumbDataUrl: String?) : Serializable {

  fun getDescription(): String? {
    return description
  }

  fun getThumbDataUrl(): String? {
    return thumbDataUrl
  }

  fun getTitle(): String? {
    return title
  }

  fun getWebpageUrl(): String? {
    return webpageUrl
  }
}
