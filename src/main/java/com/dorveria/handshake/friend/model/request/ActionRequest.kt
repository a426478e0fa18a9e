/*
 * Carries an action type and user id, plus optional extra text and flag.
 */
package com.dorveria.handshake.friend.model.request

class ActionRequest(val actionType: String,
                    val userId: String,
                    val extra: String? = null,
                    val flag: Boolean? = null)
