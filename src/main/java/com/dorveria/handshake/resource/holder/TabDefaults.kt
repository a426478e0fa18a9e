/*
 * Empty class with no members, no constructor parameters and no state.
 */
package com.dorveria.handshake.resource.holder

class TabDefaults
