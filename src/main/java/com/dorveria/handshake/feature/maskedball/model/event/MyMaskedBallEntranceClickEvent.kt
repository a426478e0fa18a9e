package com.dorveria.handshake.feature.maskedball.model.event

/**
 * The "my parties" entrance of the home page was tapped.
 */
class MyMaskedBallEntranceClickEvent
