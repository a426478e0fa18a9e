/*
 * Two nullable strings with a boolean flag that defaults to true.
 */
package com.dorveria.handshake.feature.maskedball.model

class StringPair(val first: String?,
                 val second: String?,
                 val isFlag: Boolean = true)
