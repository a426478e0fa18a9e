package com.dorveria.handshake.module.coin.model

/**
 * Declares no members, so instances carry no data.
 */
class Placeholder {
    // empty class
}
