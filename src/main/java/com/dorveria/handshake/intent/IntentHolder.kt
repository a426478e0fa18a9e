/*
 * Wraps one Android Intent in an immutable holder object.
 */
package com.dorveria.handshake.intent

import android.content.Intent

class IntentHolder(val intent: Intent)
