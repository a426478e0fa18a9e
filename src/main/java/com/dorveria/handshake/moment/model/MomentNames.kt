/*
 * Plain holder for a nullable id and name.
 */
package com.dorveria.handshake.moment.model

class MomentNames {
    var id: String? = null
    var name: String? = null
}
