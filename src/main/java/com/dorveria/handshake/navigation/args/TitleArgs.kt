/*
 * Holds an optional title, which is null when none is given.
 */
package com.dorveria.handshake.navigation.args

class TitleArgs(val title: String? = null)
