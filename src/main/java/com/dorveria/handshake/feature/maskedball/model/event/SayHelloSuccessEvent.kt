package com.dorveria.handshake.feature.maskedball.model.event

/**
 * Posted after a hello (greeting) was sent successfully.
 */
class SayHelloSuccessEvent
