/*
 * Tests the extension-backed Chrome debugging path end to end, with a FakeExtension that records
 * what it receives. The tests cover starting and connecting a session, inspecting a tab, a browser
 * disconnect, reloading with the scroll position kept, and serving script sources through the
 * built-in server. After each test the extension is disconnected, so the next test starts without
 * a client.
 */
package com.intellij.chromeConnector

import com.intellij.chromeConnector.debugger.ChromeDebugProcess
import com.intellij.openapi.project.Project
import com.intellij.util.io.socketConnection.ConnectionStatus
import com.intellij.xdebugger.XDebuggerManager
import com.jetbrains.browserConnection.BrowserConnectionManager
import com.sun.net.httpserver.HttpServer
import io.netty.channel.embedded.EmbeddedChannel
import io.netty.handler.codec.http.DefaultFullHttpRequest
import io.netty.handler.codec.http.FullHttpResponse
import io.netty.handler.codec.http.HttpHeaderNames
import io.netty.handler.codec.http.HttpMethod
import io.netty.handler.codec.http.HttpVersion
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLEncoder
import org.jetbrains.builtInWebServer.acquireToken
import org.jetbrains.ide.BuiltInServerManager
import org.jetbrains.wip.WipVm
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class ExtensionDebuggingTest {
  private val project = Project("test")
  private val extension = FakeExtension()

  @After
  fun disconnect() {
    BrowserConnectionManager.getInstance().clientDisconnected(extension)
  }

  @Test
  fun debugUrl() {
    val process = startChromeSession(project, "http://localhost:1/a.html").chromeProcess
    val connection = process.connection
    // With no extension connected yet, the connection waits.
    assertEquals(ConnectionStatus.WAITING_FOR_CONNECTION, connection.state)
    extension.connect()
    // The order is: a blank tab is opened as the preliminary page, the domains are enabled, the
    // token header is set, and only then is tab 7 sent to the real URL.
    assertEquals(listOf("openTab about:blank", "Debugger.enable", "Page.enable", "Network.enable", "Console.enable", "Worker.enable",
                        "Network.setExtraHTTPHeaders {\"headers\":{\"x-ijt\":\"${acquireToken()}\"}}", "navigate 7, http://localhost:1/a.html"), extension.received)
    assertEquals(ConnectionStatus.CONNECTED, connection.state)

    // Routed through DebuggerService to tab 7's VM. It is printed asynchronously, hence the wait.
    extension.send("message", 7, "{\"method\":\"Console.messageAdded\",\"params\":{\"message\":{\"level\":\"log\",\"text\":\"hi\"}}}")
    waitFor { process.consolePrinter.printed.isNotEmpty() }
    // WipConsoleMessageTask adds no source or request part, since the message has neither.
    assertEquals("[log] hi", process.consolePrinter.printed.single().first.text())
  }

  @Test
  fun inspectTab() {
    extension.connect()
    // The page's query is dropped from the session title. Only the debugger domain is enabled, and
    // no tab is opened or navigated.
    extension.send("inspect", "http://localhost:1/page.html?x=1", 7)
    val session = XDebuggerManager.getInstance(project).sessions.last()
    assertEquals("http://localhost:1/page.html", session.title)
    assertEquals(listOf("Reload Page", "Resume"), session.leftToolbar.childActions.map { it.text })
    assertEquals(listOf("Debugger.enable"), extension.received)

    // A "detached" call for the tab sets the connection to DETACHED.
    extension.send("detached", 7)
    assertEquals(ConnectionStatus.DETACHED, session.chromeProcess.connection.state)
  }

  @Test
  fun browserDisconnected() {
    extension.connect()
    val connection = startChromeSession(project, "http://localhost:1/a.html").chromeProcess.connection
    // The VM is not asked to detach through a client that is already gone.
    BrowserConnectionManager.getInstance().clientDisconnected(extension)
    assertEquals(ConnectionStatus.DISCONNECTED, connection.state)
    assertEquals("Disconnected (browser disconnected)", connection.stateMessage)
    assertTrue(extension.received.none { it.startsWith("detach") })
  }

  @Test
  fun reloadPage() {
    extension.connect()
    val vm = startChromeSession(project, "http://localhost:1/a.html").chromeProcess.vm as WipVm
    // Numbers are read as doubles, so the scroll script gets scrollTo(0.0, 120.0), and the URL is
    // written as a JSON string.
    extension.responses["Runtime.evaluate"] = "\"result\":{\"result\":{\"type\":\"object\",\"value\":{\"x\":0,\"y\":120,\"url\":\"http://h/\"}}}"
    ChromeDebugProcess.reloadPage(vm.commandProcessor)
    assertTrue(extension.received.last(), extension.received.last().startsWith("Page.reload {\"scriptToEvaluateOnLoad\":\"if (document.URL === \\\"http://h/\\\")"))
    assertTrue(extension.received.last().contains("scrollTo(0.0, 120.0)"))

    // An error answer takes the rejected path, which sends a plain reload with no script.
    extension.responses["Runtime.evaluate"] = "\"error\":{\"message\":\"no page\"}"
    ChromeDebugProcess.reloadPage(vm.commandProcessor)
    assertEquals("Page.reload", extension.received.last())
  }

  @Test
  fun scriptSource() {
    val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
    server.createContext("/") {
      it.responseHeaders.add("Content-Type", "text/javascript")
      it.responseHeaders.add("SourceMap", "app.js.map")
      it.sendResponseHeaders(200, 3)
      it.responseBody.use { body -> body.write("f()".toByteArray()) }
    }
    server.start()
    try {
      val url = "http://${server.address.hostString}:${server.address.port}/app.js"
      val channel = EmbeddedChannel()
      // The requested URL carries "?v=1", but the sourceURL appended to the body leaves the query
      // out.
      val request = DefaultFullHttpRequest(HttpVersion.HTTP_1_1, HttpMethod.GET, "/jsdebugger/scriptSource?url=" + URLEncoder.encode("$url?v=1", Charsets.UTF_8))
      request.headers().set(HttpHeaderNames.CONNECTION, "close")
      assertTrue(BuiltInServerManager.getInstance().handle(request, channel))
      // The fetch runs on a pooled thread, so the test waits for the channel to close.
      waitFor { !channel.isOpen }
      val response = channel.readOutbound<FullHttpResponse>()
      assertEquals("f()\n//# sourceURL=$url", response.content().toString(Charsets.UTF_8))
      // The map is sent as both X-SourceMap and SourceMap, and caching is turned off.
      assertEquals(listOf("text/javascript", "app.js.map", "app.js.map", "no-cache, no-store, must-revalidate"),
                   listOf("Content-Type", "X-SourceMap", "SourceMap", "Cache-Control").map { response.headers().get(it) })
    }
    finally {
      server.stop(0)
    }
  }
}
