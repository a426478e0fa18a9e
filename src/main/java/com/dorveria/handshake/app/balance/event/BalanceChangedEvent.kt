package com.dorveria.handshake.app.balance.event

/**
 * Carries no data; pages showing the balance or withdraw account reload them when it arrives.
 */
class BalanceChangedEvent
