/*
 * Declares an empty class with no fields, methods or state.
 */
package com.dorveria.handshake.module.location

class EmptyModelTwo
