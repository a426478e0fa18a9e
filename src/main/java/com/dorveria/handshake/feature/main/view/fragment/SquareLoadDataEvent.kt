package com.dorveria.handshake.feature.main.view.fragment

/**
 * Posted each time the square tab loads its page.
 */
class SquareLoadDataEvent
