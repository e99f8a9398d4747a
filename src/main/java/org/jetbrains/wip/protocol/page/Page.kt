/*
 * Builders for Page.navigate and Page.reload requests; Reload writes a parameter only when it
 * differs from its default.
 */
package org.jetbrains.wip.protocol.page

import org.jetbrains.jsonProtocol.writeBoolean
import org.jetbrains.jsonProtocol.writeString
import org.jetbrains.wip.protocol.WipRequest

fun Navigate(url: CharSequence): WipRequest<Unit> {
  val _request = WipRequest<Unit>("Page.navigate")
  _request.writeString("url", url)
  return _request
}

/**
 * The script runs in the reloaded page before the page's own scripts.
 */
fun Reload(ignoreCache: Boolean = false, scriptToEvaluateOnLoad: CharSequence? = null): WipRequest<Unit> {
  val _request = WipRequest<Unit>("Page.reload")
  // A value equal to the given default is left out, so Reload() sends "Page.reload" with no
  // parameters.
  _request.writeBoolean("ignoreCache", ignoreCache, false)
  _request.writeString("scriptToEvaluateOnLoad", scriptToEvaluateOnLoad, null)
  return _request
}
