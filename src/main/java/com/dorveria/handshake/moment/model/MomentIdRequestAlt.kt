/*
 * Request type built from a moment id, which is only a constructor parameter and not stored as a
 * property.
 */
package com.dorveria.handshake.moment.model

class MomentIdRequestAlt(momentId: String)
