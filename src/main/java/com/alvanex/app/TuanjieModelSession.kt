/*
 * Binds a session id to an origin that has no path or query, and checks later URLs against that
 * origin.
 */
package com.alvanex.app

internal class TuanjieModelSession(
  val id: String,
  origin: String,
  private val allowPublicHttp: Boolean,
) {
  private val page = webUri(origin)

  init {
    // The id must match sessionPattern, and the origin may carry no path and no query.
    require(sessionPattern.matches(id) && page.rawPath.isEmpty() && page.rawQuery == null)
  }

  fun accepts(url: String): Boolean {
    val next = webUri(url)
    return next.scheme == page.scheme &&
      next.host.equals(page.host, true) &&
      effectivePort(next) == effectivePort(page) &&
      (next.scheme == "https" || allowPublicHttp || privateIp(next.host))
  }
}
