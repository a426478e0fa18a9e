/*
 * Declares an empty class with no members.
 */
package com.dorveria.handshake.moment.model

class MomentStub
