package com.dorveria.handshake.module.session.data.event

/**
 * The signed-in session changed (sign-in, sign-out or account switch); pages reload their data.
 */
class SessionChangedEvent
