/*
 * Picture grid passing size and paths through unchanged, using the publish add-picture item
 * layout.
 */
package com.dorveria.handshake.friend.switchmap

import com.dorveria.handshake.R
import com.dorveria.handshake.capture.switchmap.PictureGridAdapter

class PublishImageListItem(size: Int, paths: List<String>?) : PictureGridAdapter(size, paths) {

    override val pictureLayout = R.layout.item_publish_add_picture

}
