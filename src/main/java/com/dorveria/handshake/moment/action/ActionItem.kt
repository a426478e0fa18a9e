/*
 * Pairs an action id with its display title.
 */
package com.dorveria.handshake.moment.action

class ActionItem(val actionId: String, val actionTitle: String)
