/*
 * Declares a request type that carries no fields, so its instances hold no data.
 */
package com.dorveria.handshake.friend.model.request

class EmptyRequest
