package com.dorveria.handshake.feature.maskedball.model.event

/**
 * The "begin soon" list of the home page asks to be expanded or folded.
 */
class PlaceholderEventF
