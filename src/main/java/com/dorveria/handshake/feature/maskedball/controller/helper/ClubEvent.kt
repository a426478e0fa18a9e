package com.dorveria.handshake.feature.maskedball.controller.helper

/**
 * Posted on RxBus once the SyHome club variant the user was put in is known.
 */
class ClubEvent(val variant: String)
