package com.dorveria.handshake.feature.outlook.event

/*** 重新测试 ************/
data class RequestRetestOutlookEvent(val eventFilter: Int)
