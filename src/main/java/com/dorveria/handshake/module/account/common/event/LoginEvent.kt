package com.dorveria.handshake.module.account.common.event

import android.os.Bundle

/**
 * Posted on the bus when a login completes, with where it was started and the extra data given.
 */
class LoginEvent(val loginSource: String?, val extraData: Bundle?)
