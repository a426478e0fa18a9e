/*
 * Declares a class with no members, so it carries no data.
 */
package com.dorveria.handshake.moment.publish.share

class ShareNone
