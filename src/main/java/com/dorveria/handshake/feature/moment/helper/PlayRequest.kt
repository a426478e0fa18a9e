package com.dorveria.handshake.feature.moment.helper

/**
 * 播放音频请求。
 *
 * @param fragmentId 请求播放的 Fragment 唯一标识。
 * @param momentId 播放的标识。
 * @param autoPlay 是否继续播放音频。
 * @param audioFile 继续播放音频时，需要传递的音频地址。
 */
class PlayRequest(
  val fragmentId: Int,
  val momentId: String?,
  val autoPlay: Boolean = true,
  val audioFile: String? = null
)
