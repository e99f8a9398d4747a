package org.jetbrains.wip.protocol.console

/**
 * The optional fields are null when the browser leaves them out; parameters holds each parameter
 * as read, objects as maps.
 */
interface ConsoleMessageValue {
  /**
   * level and text are always set. The reader fails without them.
   */
  val executionContextId: Int?

  val line: Int?

  val column: Int?

  val url: String?

  val parameters: List<*>?

  val networkRequestId: String?

  fun level(): String

  fun text(): String
}
