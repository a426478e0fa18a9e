package com.dorveria.handshake.module.alert.dialog.event

/**
 * Posted to ask for the withdraw help alert; it carries no data and showing it is left to the
 * bus subscribers.
 */
class AlertParams
