package com.dorveria.handshake.module.wechat.auth.event

/** Asks every showing progress dialog to close. */
class DismissProgressEvent
