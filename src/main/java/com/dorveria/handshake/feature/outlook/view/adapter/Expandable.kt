/*
 * Contract for switching a list from its collapsed form to its full form.
 */
package com.dorveria.handshake.feature.outlook.view.adapter

interface Expandable {
    fun expand()
}
