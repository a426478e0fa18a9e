/*
 * Carries a single target id string, named toHxId, as one object.
 */
package com.dorveria.handshake.poll.param

class HxIdHolder(val toHxId: String)
