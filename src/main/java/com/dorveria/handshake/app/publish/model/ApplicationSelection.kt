package com.dorveria.handshake.app.publish.model

/**
 * An application picked to be published with, and the title shown for it.
 */
class ApplicationSelection(val applicationId: String?, val title: String?)
