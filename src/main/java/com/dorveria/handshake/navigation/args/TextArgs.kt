/*
 * Holds a nullable text, exposed as a read-only property.
 */
package com.dorveria.handshake.navigation.args

import android.os.Bundle

class TextArgs(val text: String?, bundle: Bundle?)
