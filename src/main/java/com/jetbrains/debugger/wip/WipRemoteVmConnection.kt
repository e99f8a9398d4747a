/*
 * Opens a debugging connection to a browser's remote-debugging port. It lists the targets over
 * HTTP at /json, opens a WebSocket to the first page, then creates a WipVm that writes through
 * that socket. Incoming WebSocket text is gathered until the last fragment and handed to the VM's
 * command processor, and a socket closed by the browser closes the connection as disconnected. Any
 * failure before the VM exists closes the connection with CONNECTION_FAILED.
 */
package com.jetbrains.debugger.wip

import com.google.gson.JsonParser
import com.intellij.util.io.socketConnection.ConnectionStatus
import io.netty.buffer.ByteBuf
import java.net.InetSocketAddress
import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import java.net.http.WebSocket
import java.util.concurrent.CompletionStage
import org.jetbrains.debugger.connection.VmConnection
import org.jetbrains.wip.WipVm
import org.jetbrains.wip.protocol.ProtocolResponseReader

/**
 * Connects to the first page open in a browser started with a remote-debugging port.
 */
class WipRemoteVmConnection : VmConnection<WipVm>() {
  fun open(address: InetSocketAddress) {
    val hostPort = "${address.hostString}:${address.port}"
    val http = HttpClient.newHttpClient()
    val socket = try {
      // A blocking request. A refused connection or bad JSON throws, and the catch below handles
      // it.
      val targets = http.send(HttpRequest.newBuilder(URI("http://$hostPort/json")).build(), HttpResponse.BodyHandlers.ofString()).body()
      // Only the first target typed "page" is used; workers and other targets are skipped.
      val page = JsonParser.parseString(targets).asJsonArray.map { it.asJsonObject }.firstOrNull { it.get("type").asString == "page" }
      if (page == null) {
        close("No page is open in the browser at $hostPort", ConnectionStatus.CONNECTION_FAILED)
        return
      }
      // join wraps failures in another exception, which is why the message below prefers e.cause.
      http.newWebSocketBuilder().buildAsync(URI(page.get("webSocketDebuggerUrl").asString), MessageListener()).join()
    }
    catch (e: Exception) {
      close("Cannot connect to $hostPort: ${e.cause?.message ?: e.message ?: e}", ConnectionStatus.CONNECTION_FAILED)
      return
    }

    // Assigned after the socket is open, so messages arriving earlier find vm null and are
    // dropped.
    val vm = object : WipVm(debugEventListener, ProtocolResponseReader()) {
      override fun write(message: ByteBuf): Boolean {
        // one message at a time: the socket refuses a send while another is under way
        synchronized(socket) {
          socket.sendText(message.toString(Charsets.UTF_8), true).join()
        }
        return true
      }
    }
    this.vm = vm
    setState(ConnectionStatus.CONNECTED, "Connected to $hostPort")
    startProcessing()
    // The domains are enabled only after processing has started, so their replies can be read.
    vm.enablePage()
    vm.enableNetwork()
    vm.enableConsole()
    vm.enableWorkers()
  }

  private inner class MessageListener : WebSocket.Listener {
    /**
     * Holds the fragments of the message in progress until its last part arrives.
     */
    private val text = StringBuilder()

    override fun onText(webSocket: WebSocket, data: CharSequence, last: Boolean): CompletionStage<*>? {
      text.append(data)
      if (last) {
        vm?.commandProcessor?.processIncomingJson(text)
        text.setLength(0)
      }
      // Asks for the next message; without this call the socket delivers nothing more.
      webSocket.request(1)
      return null
    }

    override fun onClose(webSocket: WebSocket, statusCode: Int, reason: String): CompletionStage<*>? {
      close("${ConnectionStatus.DISCONNECTED.statusText} (browser closed the connection)", ConnectionStatus.DISCONNECTED)
      return null
    }
  }
}
