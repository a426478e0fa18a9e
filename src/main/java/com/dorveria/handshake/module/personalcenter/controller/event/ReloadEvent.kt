package com.dorveria.handshake.module.personalcenter.controller.event

/**
 * Carries no data; pages that receive it redraw or reload what they show.
 */
class ReloadEvent
