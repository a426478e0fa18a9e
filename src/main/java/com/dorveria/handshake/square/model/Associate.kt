package com.dorveria.handshake.square.model

import java.io.Serializable

/**
 * 帖子关联的实体类的基类
 */
sealed class Associate : Serializable
