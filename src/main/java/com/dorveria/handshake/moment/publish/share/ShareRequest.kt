package com.dorveria.handshake.moment.publish.share

import com.dorveria.handshake.moment.model.PublishSquareMomentLite

/**
 * moment may be null, while channel and pageId are always given.
 */
class ShareRequest(val channel: String, val moment: PublishSquareMomentLite?, val pageId: Int)
