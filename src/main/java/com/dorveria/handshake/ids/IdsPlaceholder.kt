/*
 * Empty class with no members or behavior of its own.
 */
package com.dorveria.handshake.ids

class IdsPlaceholder
