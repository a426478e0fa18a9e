/*
 * Holds a share channel's nullable name and its integer page id.
 */
package com.dorveria.handshake.moment.publish.share

class ShareChannelInfo(val name: String?, val pageId: Int)
