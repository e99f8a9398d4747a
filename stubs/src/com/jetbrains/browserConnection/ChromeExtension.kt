// Stand-in for the browser's extension: a client of the IDE that relays the debugger's calls to a Chromium's remote-debugging port.
package com.jetbrains.browserConnection

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.intellij.ide.browsers.WebBrowser
import org.jetbrains.concurrency.Promise
import org.jetbrains.io.jsonRpc.Client
import java.net.InetSocketAddress
import java.net.URI
import java.net.URLEncoder
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import java.net.http.WebSocket
import java.util.concurrent.CompletionStage
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

class ChromeExtension(val browser: WebBrowser, private val chromium: InetSocketAddress) : Client() {
  private val http = HttpClient.newHttpClient()
  private val tabs = ConcurrentHashMap<Int, WebSocket>()
  private val lastTabId = AtomicInteger()
  private val lastCommandId = AtomicInteger(1_000_000)

  fun connect() {
    BrowserConnectionManager.getInstance().clientConnected(this, browser)
  }

  fun inspect() {
    val page = JsonParser.parseString(get("/json")).asJsonArray.map { it.asJsonObject }.first { it.get("type").asString == "page" }
    dispatch("inspect", page.get("url").asString, attach(page))
  }

  override fun receive(domain: String, command: String, params: List<Any?>, answer: Promise<Any?>?) {
    println("[extension] $domain.$command ${params.joinToString()}")
    when (command) {
      "openTab" -> answer!!.setResult(attach(JsonParser.parseString(get("/json/new?" + URLEncoder.encode(params[0] as String, Charsets.UTF_8), true)).asJsonObject))
      "sendCommand" -> send(params[1], params[0] as String)
      "navigate" -> send(params[0], JsonObject().apply {
        addProperty("id", lastCommandId.incrementAndGet())
        addProperty("method", "Page.navigate")
        add("params", JsonObject().apply { addProperty("url", params[1].toString()) })
      }.toString())
      "detach" -> tabs.remove(params[0])?.sendClose(WebSocket.NORMAL_CLOSURE, "")
    }
  }

  /** One message at a time: the socket refuses a send while another is under way. */
  private fun send(tabId: Any?, message: String) {
    val socket = tabs[tabId] ?: return
    synchronized(socket) {
      socket.sendText(message, true).join()
    }
  }

  private fun get(path: String, put: Boolean = false): String {
    val request = HttpRequest.newBuilder(URI("http://${chromium.hostString}:${chromium.port}$path"))
    return http.send((if (put) request.PUT(HttpRequest.BodyPublishers.noBody()) else request).build(), HttpResponse.BodyHandlers.ofString()).body()
  }

  private fun attach(target: JsonObject): Int {
    val tabId = lastTabId.incrementAndGet()
    tabs[tabId] = http.newWebSocketBuilder().buildAsync(URI(target.get("webSocketDebuggerUrl").asString), object : WebSocket.Listener {
      private val text = StringBuilder()

      override fun onText(webSocket: WebSocket, data: CharSequence, last: Boolean): CompletionStage<*>? {
        text.append(data)
        if (last) {
          dispatch("message", tabId, text.toString())
          text.setLength(0)
        }
        webSocket.request(1)
        return null
      }

      override fun onClose(webSocket: WebSocket, statusCode: Int, reason: String): CompletionStage<*>? {
        if (tabs.remove(tabId) != null) {
          dispatch("detached", tabId)
        }
        return null
      }
    }).join()
    return tabId
  }

  private fun dispatch(command: String, vararg params: Any?) {
    BrowserConnectionManager.getInstance().rpcServer!!.dispatch(this, "Debugger", command, *params)
  }
}
