/*
 * Holds a page number and a page size for one paged request.
 */
package com.dorveria.handshake.friend.model.request

class PageRequest(val page: Int,
                  val pageSize: Int)
