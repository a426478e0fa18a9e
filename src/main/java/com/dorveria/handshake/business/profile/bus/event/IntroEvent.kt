package com.dorveria.handshake.business.profile.bus.event

/**
 * The work year picked for the meet card (e.g. "2015"), posted by IntroNavigator's picker.
 */
class IntroEvent(val text: String?)
