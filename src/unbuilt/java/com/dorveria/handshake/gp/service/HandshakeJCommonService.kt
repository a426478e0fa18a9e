package com.dorveria.handshake.gp.service

import cn.jpush.android.service.JCommonService

/**
 * HandshakeJCommonService
 * <p>
 */
class HandshakeJCommonService : JCommonService()
