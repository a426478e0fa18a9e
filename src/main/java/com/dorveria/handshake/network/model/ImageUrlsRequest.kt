/*
 * Gson request body that serializes the given array under the "image_urls" key.
 */
package com.dorveria.handshake.network.model

import com.google.gson.annotations.SerializedName

class ImageUrlsRequest(@SerializedName("image_urls") private val imageUrls: Array<String>)
