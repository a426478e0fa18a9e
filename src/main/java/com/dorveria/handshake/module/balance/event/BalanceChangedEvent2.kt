package com.dorveria.handshake.module.balance.event

/**
 * Carries no data; posted after a withdrawal went through, so the balance page reloads.
 */
class BalanceChangedEvent2
