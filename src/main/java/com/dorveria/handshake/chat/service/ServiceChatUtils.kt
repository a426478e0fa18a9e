/*
 * Declares an empty class with no members, state or behavior.
 */
package com.dorveria.handshake.chat.service

class ServiceChatUtils
