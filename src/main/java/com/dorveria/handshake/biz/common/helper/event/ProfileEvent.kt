package com.dorveria.handshake.biz.common.helper.event

/**
 * The user's profile changed; lists that depend on it reload.
 */
class ProfileEvent
