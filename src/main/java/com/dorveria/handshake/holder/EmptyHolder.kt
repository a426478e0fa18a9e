package com.dorveria.handshake.holder

/**
 * 空数据
 */
class EmptyHolder
