/*
 * Empty placeholder class with no members, constructor arguments or behavior.
 */
package com.dorveria.handshake.feature.spy.config

class SpyConfig
