/*
 * Plain pair of ints that DefaultImageViewerViewHolder posts on RxBus.
 */
package com.dorveria.handshake.feature.image.view.fragment

class IntPair(
    val first: Int,
    val second: Int)
