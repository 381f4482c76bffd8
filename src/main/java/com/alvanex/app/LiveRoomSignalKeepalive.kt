package com.alvanex.app

import okio.ByteString
import okio.ByteString.Companion.toByteString

object LiveRoomSignalKeepalive {
  /**
   * How often frame() should be sent, in seconds.
   */
  const val INTERVAL_SECONDS: Long = 5

  // Two-byte heartbeat frame: 'p' followed by a zero byte.
  private val pingPayload = byteArrayOf('p'.code.toByte(), 0)

  fun frame(): ByteString = pingPayload.toByteString()
}
