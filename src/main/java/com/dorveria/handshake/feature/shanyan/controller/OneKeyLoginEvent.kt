package com.dorveria.handshake.feature.shanyan.controller

import android.os.Bundle

/**
 * Posted when the user picks Weixin login on the one-key login page; carries the login source and
 * its extra data.
 */
class OneKeyLoginEvent(val title: String?, val bundle: Bundle?)
