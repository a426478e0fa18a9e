/*
 * The two row kinds an adapter can show: member or placeholder.
 */
package com.dorveria.handshake.feature.bar.view.adapter

enum class ViewType {

    MEMBER,

    PLACEHOLDER
}
