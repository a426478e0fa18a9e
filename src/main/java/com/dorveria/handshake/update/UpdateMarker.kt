/*
 * Declares an empty class with no members or behavior.
 */
package com.dorveria.handshake.update

class UpdateMarker
