/*
 * Shared controller constants and origin validation: allowed button and axis names, the session id
 * pattern, and origin normalization.
 */
package com.alvanex.app

import java.net.URI
import java.util.Locale

val walletGameButtons = setOf("a", "b", "x", "y", "l1", "r1", "l2", "r2")
val walletGameAxes = setOf("left", "right")
internal val gameSessionPattern = Regex("[A-Za-z0-9_-]{1,128}")

fun gameOrigin(url: String): String? = runCatching {
  val uri = URI(url)
  val scheme = uri.scheme?.lowercase(Locale.ROOT)
  val host = uri.host?.lowercase(Locale.ROOT)
  if (
    (scheme != "http" && scheme != "https") ||
      host.isNullOrEmpty() ||
      uri.rawUserInfo != null ||
      uri.port == 0 ||
      uri.port > 65535
  ) null
  else "$scheme://$host${if (uri.port == -1 || uri.port == if (scheme == "http") 80 else 443) "" else ":${uri.port}"}"
}.getOrNull()
