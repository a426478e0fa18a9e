package com.dorveria.handshake.groupchat.helper

/**
 * A seat's position in the like animation: x, the y where a flight starts or first lands (y0), and
 * the y it settles at (y1), in the animation's own coordinates.
 */
class AnchorPoint(val x: Int, val y0: Int, val y1: Int)
