/*
 * Takes a type and a parlor but stores neither as a property.
 */
package com.dorveria.handshake.parlor.request

import com.dorveria.handshake.model4.ParlorDetail

class ParlorEventParams(type: String, parlor: ParlorDetail?)
