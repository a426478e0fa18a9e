/*
 * Nullable name paired with a boolean flag that defaults to true.
 */
package com.dorveria.handshake.room

class NamedFlag(val name: String?, val enabled: Boolean = true)
