/*
 * Test doubles for driving the Chrome debugger without a browser. FakeExtension registers itself
 * with BrowserConnectionManager as the Chrome browser, logs every call it receives in received and
 * answers each one. startChromeSession opens a debug session whose ChromeDebuggerEngine process
 * targets that same browser. Replies to sendCommand go back through the manager's RPC server as a
 * "message" call from this client. Tests connect the fake, start a session, then poll with waitFor
 * until the expected traffic shows.
 */
package com.intellij.chromeConnector

import com.google.gson.JsonParser
import com.intellij.chromeConnector.debugger.ChromeDebugProcess
import com.intellij.chromeConnector.debugger.ChromeDebuggerEngine
import com.intellij.ide.browsers.BrowserFamily
import com.intellij.ide.browsers.WebBrowserManager
import com.intellij.javascript.debugger.LocalFileSystemFileFinder
import com.intellij.openapi.project.Project
import com.intellij.util.Urls
import com.intellij.xdebugger.XDebugProcessStarter
import com.intellij.xdebugger.XDebugSession
import com.intellij.xdebugger.XDebuggerManager
import com.jetbrains.browserConnection.BrowserConnectionManager
import java.util.concurrent.CopyOnWriteArrayList
import org.jetbrains.concurrency.Promise
import org.jetbrains.io.jsonRpc.Client

/**
 * Both connect and startChromeSession use this one value, so the fake and the debug process name
 * the same browser.
 */
val chrome = WebBrowserManager.getInstance().getFirstBrowser(BrowserFamily.CHROME)

/**
 * The browser extension's test double: opens tab 7, answers each command for it, records what it is asked.
 */
class FakeExtension : Client() {
  val received = CopyOnWriteArrayList<String>()
  /** By method, what follows the id in the response; an empty result when not given. */
  val responses = HashMap<String, String>()

  // A sendCommand carries a JSON command in params[0], and params[1] is passed back unchanged as
  // the reply's first argument. For example, {"id":4,"method":"Debugger.enable"} logs
  // "Debugger.enable" and answers {"id":4,"result":{}}.
  override fun receive(domain: String, command: String, params: List<Any?>, answer: Promise<Any?>?) {
    if (command == "sendCommand") {
      val message = JsonParser.parseString(params[0] as String).asJsonObject
      val method = message.get("method").asString
      // trim drops the trailing space when the command has no params.
      received.add("$method ${message.get("params") ?: ""}".trim())
      send("message", params[1], "{\"id\":${message.get("id")},${responses[method] ?: "\"result\":{}"}}")
    }
    else {
      received.add("$command ${params.joinToString()}")
      answer?.setResult(7)
    }
  }

  fun connect() = BrowserConnectionManager.getInstance().clientConnected(this, chrome)

  fun send(command: String, vararg params: Any?) = BrowserConnectionManager.getInstance().rpcServer!!.dispatch(this, "Debugger", command, *params)
}

fun startChromeSession(project: Project, url: String): XDebugSession =
  XDebuggerManager.getInstance(project).startSessionAndShowTab(url, null, null, false, object : XDebugProcessStarter() {
    override fun start(session: XDebugSession) =
      ChromeDebuggerEngine().createDebugProcess(session, chrome, LocalFileSystemFileFinder(true), Urls.newFromEncoded(url), null, true)
  })

val XDebugSession.chromeProcess: ChromeDebugProcess
  get() = debugProcess as ChromeDebugProcess

/**
 * Polls every 20 ms and throws IllegalStateException after 20 seconds.
 */
fun waitFor(condition: () -> Boolean) {
  val end = System.currentTimeMillis() + 20_000
  while (!condition()) {
    check(System.currentTimeMillis() < end) { "timed out" }
    Thread.sleep(20)
  }
}
