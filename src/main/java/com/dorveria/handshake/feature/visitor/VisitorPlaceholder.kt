/*
 * Empty class with no members, state or behavior.
 */
package com.dorveria.handshake.feature.visitor

class VisitorPlaceholder
