/*
 * Carries the newly selected member's userId, possibly null, as a RecyclerView payload.
 */
package com.dorveria.handshake.feature.blinddate.view.adapter

internal class SelectedIdPayload(
    val selectedId:String?
)
