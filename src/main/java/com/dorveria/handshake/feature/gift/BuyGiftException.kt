/*
 * An Exception subclass that adds no fields, message or cause.
 */
package com.dorveria.handshake.feature.gift

class BuyGiftException : Exception()
