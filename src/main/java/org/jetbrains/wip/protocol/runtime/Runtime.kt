/*
 * Builds Runtime.evaluate requests. returnByValue is left out when it is false, its default, so
 * objects come back as values only when asked.
 */
package org.jetbrains.wip.protocol.runtime

import org.jetbrains.jsonProtocol.writeBoolean
import org.jetbrains.jsonProtocol.writeString
import org.jetbrains.wip.protocol.WipRequest

fun Evaluate(expression: CharSequence, returnByValue: Boolean = false): WipRequest<EvaluateResult> {
  val _request = WipRequest<EvaluateResult>("Runtime.evaluate")
  _request.writeString("expression", expression)
  _request.writeBoolean("returnByValue", returnByValue, false)
  return _request
}
