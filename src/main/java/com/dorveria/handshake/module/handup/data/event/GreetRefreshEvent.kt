package com.dorveria.handshake.module.handup.data.event

/**
 * The greet status shown in a room changed; views showing it read it again.
 */
class GreetRefreshEvent
