/*
 * Loads a URL into a SketchImageView, skipping null or empty URLs and setting the view's tag to
 * the URL first.
 */
package com.dorveria.handshake.feature.image.view.viewholder

import me.panpf.sketch.SketchImageView

fun SketchImageView.setImage(imageUrl: String?) {
    loadImageIfValid(imageUrl)
}

private fun SketchImageView.loadImageIfValid(imageUrl: String?) {
    if (imageUrl.isNullOrEmpty()) {
        return
    }

    tag = imageUrl
    displayImage(imageUrl)
}
