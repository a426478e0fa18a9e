package com.dorveria.handshake.events

/**
 * A captcha solved in RecognizeCaptchaDialogFragment: the page that asked for it, the ticket to
 * send with the next verification request, and whether it was raised while unbinding a mobile.
 */
class CaptchaResultEvent(val pageId: Int, val ticket: String?, val unbindingMobile: Boolean)
