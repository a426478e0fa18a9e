package com.dorveria.handshake.square.model

/**
 * 举报信息
 */
data class SquareReportInfo(val type:String,val text:String)
