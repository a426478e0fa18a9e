/*
 * Data holder whose fields Gson maps from snake_case JSON keys: id, name, completion and guide
 * flags, plus a nullable part info and a nullable match-progress list.
 */
package com.dorveria.handshake.feature.outlook.info

import com.google.gson.annotations.SerializedName
import com.dorveria.handshake.model5.MatchProgress
import com.dorveria.handshake.model5.PartInfo

data class OutlookInfo(@SerializedName("id") var id: String?,
                       @SerializedName("name") var name: String?,
                       @SerializedName("is_completed") var completed: Boolean,

                       @SerializedName("test_title") var testTitle: PartInfo? = null,
                       @SerializedName("matched_persons") var matchedPersons: List<MatchProgress>? = null,

                       @SerializedName("is_guide") val guide: Boolean)
