package org.jetbrains.wip.protocol.runtime

/**
 * For a result returned by value, an object is a Map<String, Any?>, an array a List and a number a
 * Double.
 */
interface RemoteObjectValue {
  /**
   * null when the result carries no value.
   */
  val value: Any?
}
