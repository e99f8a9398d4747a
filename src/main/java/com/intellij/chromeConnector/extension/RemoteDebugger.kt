/*
 * Thin wrapper that sends JSON-RPC messages for one tab to one extension client. Each
 * Debugger-domain call appends tabId, while sendInspectorCommand forwards its params unchanged and
 * sends tabId only if the caller includes it.
 */
package com.intellij.chromeConnector.extension

import io.netty.buffer.ByteBuf
import org.jetbrains.io.jsonRpc.Client
import org.jetbrains.io.jsonRpc.JsonRpcServer

class RemoteDebugger(val server: JsonRpcServer, val client: Client, val tabId: Int) {
  fun navigate(url: CharSequence) {
    server.send(client, "Debugger", "navigate", tabId, url)
  }

  fun initialized() {
    server.send(client, "Debugger", "initialized", tabId)
  }

  fun sendInspectorCommand(domain: String, command: String,  vararg params: Any) {
    server.send(client, domain, command, *params)
  }

  fun detach() {
    server.send(client, "Debugger", "detach", tabId)
  }

  /**
   * Sends the raw buffer as a Debugger sendCommand message along with tabId and returns the
   * server's result.
   */
  internal fun write(content: ByteBuf): Boolean = server.sendWithRawPart(client, "Debugger", "sendCommand", content, tabId)
}
