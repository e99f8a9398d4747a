package com.jetbrains.debugger.wip

import com.jetbrains.javascript.debugger.ConsoleMessageTask
import org.jetbrains.wip.NetworkRequest
import org.jetbrains.wip.protocol.console.ConsoleMessageValue

/**
 * One console message as printed: its level, text and source, and the network request it names.
 */
class WipConsoleMessageTask(private val message: ConsoleMessageValue, private val request: NetworkRequest?) : ConsoleMessageTask {
  override fun text(): String {
    val source = message.url?.let { url -> " ($url${message.line?.let { ":$it" } ?: ""})" } ?: ""
    return "[${message.level()}] ${message.text()}$source" + (request?.let { " [${it.method} ${it.url}]" } ?: "")
  }
}
