/*
 * The result of Runtime.evaluate: the remote object it produced.
 */
package org.jetbrains.wip.protocol.runtime

interface EvaluateResult {
  fun result(): RemoteObjectValue
}
