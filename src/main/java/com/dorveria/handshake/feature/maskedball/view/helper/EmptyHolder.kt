/*
 * A stateless singleton with no members, usable as a marker value.
 */
package com.dorveria.handshake.feature.maskedball.view.helper

object EmptyHolder
