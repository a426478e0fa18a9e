/*
 * Returns true only when the scene type is exactly "parlor", so null gives false.
 */
package com.dorveria.handshake.feature.gift.view.dialog

class ParlorTypeChecker(private val sceneType: String?) {

    fun isParlor(): Boolean {
        return sceneType == "parlor"
    }
}
