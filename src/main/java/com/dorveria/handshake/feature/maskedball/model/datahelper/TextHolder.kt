/*
 * List model of Moment items that also carries one nullable text value.
 */
package com.dorveria.handshake.feature.maskedball.model.datahelper

import com.dorveria.handshake.common.helper.data.DataHelper as ListModel
import com.dorveria.handshake.feature.moment.database.realm.model.Moment

class TextHolder : ListModel<Moment>() {
    var text: String? = null
}
