/*
 * Stateless class with no members; an instance carries only its type.
 */
package com.dorveria.handshake.navigation.args

class EmptyArgs
