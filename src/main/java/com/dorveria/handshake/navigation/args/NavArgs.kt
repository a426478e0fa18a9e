/*
 * Memberless class whose instances hold no data beyond their type.
 */
package com.dorveria.handshake.navigation.args

class NavArgs
