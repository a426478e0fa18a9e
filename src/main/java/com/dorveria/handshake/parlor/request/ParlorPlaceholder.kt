/*
 * Declares an empty class with no fields, state or behavior.
 */
package com.dorveria.handshake.parlor.request

class ParlorPlaceholder
