/*
 * Immutable holder for a single integer offset, set when constructed.
 */
package com.dorveria.handshake.journal.request

class PageOffset(val offset: Int)
