// Plays the host IDE's part for each entry point of the plug-in: starts it as the host does and prints what comes back.
package example

import com.intellij.chromeConnector.debugger.ChromeDebuggerEngine
import com.intellij.execution.Executor
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.ide.browsers.BrowserFamily
import com.intellij.ide.browsers.WebBrowserManager
import com.intellij.javascript.debugger.LocalFileSystemFileFinder
import com.intellij.javascript.debugger.impl.DebuggableFileFinder
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.ex.CheckboxAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.util.Url
import com.intellij.util.Urls
import com.intellij.util.io.socketConnection.ConnectionStatus
import com.intellij.xdebugger.XDebugProcess
import com.intellij.xdebugger.XDebugProcessStarter
import com.intellij.xdebugger.XDebugSession
import com.intellij.xdebugger.XDebuggerManager
import com.jetbrains.browserConnection.ChromeExtension
import com.jetbrains.chromium.ChromiumRemoteDebugConfigurationType
import com.jetbrains.nodeJs.NodeJsDebugProcessBase
import io.netty.channel.embedded.EmbeddedChannel
import io.netty.handler.codec.http.DefaultFullHttpRequest
import io.netty.handler.codec.http.FullHttpResponse
import io.netty.handler.codec.http.HttpHeaderNames
import io.netty.handler.codec.http.HttpMethod
import io.netty.handler.codec.http.HttpVersion
import org.jetbrains.debugger.DebugProcessImpl
import org.jetbrains.debugger.RemoteDebugConfiguration
import org.jetbrains.debugger.Script
import org.jetbrains.debugger.SuspendContextBase
import org.jetbrains.debugger.Vm
import org.jetbrains.debugger.connection.VmConnection
import org.jetbrains.ide.BuiltInServerManager
import org.jetbrains.v8.V8Vm
import java.io.File
import java.net.InetSocketAddress
import java.net.URLEncoder
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * One project serves every entry point, so a session opened by the extension in "inspect" can be
 * found later through this project's XDebuggerManager.
 */
private val project = Project("example")
/**
 * The first Chrome-family browser the manager knows of; both "chrome" and "inspect" use it to
 * reach the browser's extension.
 */
private val browser = WebBrowserManager.getInstance().getFirstBrowser(BrowserFamily.CHROME)

fun main(args: Array<String>) {
  // The first argument picks the entry point, and a missing one prints the usage. Later arguments
  // are read without checks, so a missing port or URL throws, and so does a port that is not a
  // number.
  when (args.getOrNull(0)) {
    "chromium-remote" -> {
      val type = ChromiumRemoteDebugConfigurationType()
      // Builds a configuration from the type's first factory, as the host does for a new run
      // configuration, and then sets only the port; the host stays as the template gives it.
      val configuration = type.configurationFactories.first().createTemplateConfiguration(project) as RemoteDebugConfiguration
      configuration.port = args[1].toInt()
      browse(startSession(configuration.name) { configuration.createDebugProcess(InetSocketAddress(configuration.host, configuration.port), it, null, ExecutionEnvironment()) })
    }
    "chrome" -> {
      // The URL is taken as already encoded and also serves as the tab title.
      val session = startSession(args[1]) { ChromeDebuggerEngine().createDebugProcess(it, browser, LocalFileSystemFileFinder(true), Urls.newFromEncoded(args[1]), null, true) }
      // The extension connects only after browse has added its state listener, so every state
      // change the connection causes is printed.
      browse(session) { ChromeExtension(browser, InetSocketAddress("localhost", args[2].toInt())).connect() }
    }
    "inspect" -> {
      // Inspecting a tab opens its own session, and browse takes it as the last one in the
      // manager's list.
      ChromeExtension(browser, InetSocketAddress("localhost", args[1].toInt())).apply { connect() }.inspect()
      browse(XDebuggerManager.getInstance(project).sessions.last())
    }
    "script-source" -> scriptSource(args[1])
    "node" -> node(File(args[1]).absoluteFile)
    else -> println("usage: chromium-remote PORT | chrome URL PORT | inspect PORT | script-source URL | node SCRIPT.js")
  }
}

private fun startSession(title: String, start: (XDebugSession) -> XDebugProcess) =
  XDebuggerManager.getInstance(project).startSessionAndShowTab(title, null, null, false, object : XDebugProcessStarter() {
    override fun start(session: XDebugSession) = start(session)
  })

/**
 * Prints the connection state, then turns each line typed on stdin into a click on a toolbar
 * button. It stops at end of input or on "quit", and in both cases closes the connection.
 */
private fun browse(session: XDebugSession, afterWatching: () -> Unit = {}) {
  // Throws ClassCastException when the session's process is not a DebugProcessImpl.
  val connection = (session.debugProcess as DebugProcessImpl<*>).connection
  connection.stateListeners.add { status, message -> println("[connection] $status: $message") }
  println("[connection] ${connection.state}: ${connection.stateMessage}")
  println("[session] ${session.title}; toolbar: ${(session.leftToolbar.childActions + session.topToolbar.childActions).map { it.text }}")
  afterWatching()
  // The actions find their session through XDebugSession.DATA_KEY, so the event carries only that.
  val event = AnActionEvent(mapOf(XDebugSession.DATA_KEY to session))
  while (true) {
    val line = readLine()?.trim() ?: break
    // "reload" and "async" name buttons and "quit" leaves the loop; any other line, including an
    // empty one, is skipped.
    val text = mapOf("reload" to "Reload Page", "async" to "Async")[line] ?: if (line == "quit") break else continue
    // The first action with that text across both toolbars, or null when the session has neither
    // button.
    val action = (session.leftToolbar.childActions + session.topToolbar.childActions).firstOrNull { it.text == text }
    action?.actionPerformed(event)
    // A checkbox reports its state after the click; for example, "async" prints "[toolbar] Async:
    // true" when the click turned it on.
    println(if (action is CheckboxAction) "[toolbar] $text: ${action.isSelected(event)}" else "[toolbar] $text: ${if (action == null) "not in this session's toolbars" else "clicked"}")
  }
  connection.close("closed by the user", ConnectionStatus.DISCONNECTED)
}

private fun scriptSource(url: String) {
  val channel = EmbeddedChannel()
  // The target URL is form-encoded, so its own "?" and "&" stay inside the url parameter.
  val request = DefaultFullHttpRequest(HttpVersion.HTTP_1_1, HttpMethod.GET, "/jsdebugger/scriptSource?url=" + URLEncoder.encode(url, Charsets.UTF_8))
  request.headers().set(HttpHeaderNames.CONNECTION, "close")
  // Prints whether some handler took the request. The script source is fetched on another thread,
  // so the response comes later.
  println("handled: ${BuiltInServerManager.getInstance().handle(request, channel)}")
  val closed = CountDownLatch(1)
  channel.closeFuture().addListener { closed.countDown() }
  // Waits at most 10 seconds for the channel to close. On a timeout nothing is reported here; the
  // read below may then find no response.
  closed.await(10, TimeUnit.SECONDS)
  val response = channel.readOutbound<FullHttpResponse>() ?: return println("no response")
  println(response.status())
  response.headers().forEach { println("${it.key}: ${it.value}") }
  println()
  println(response.content().toString(Charsets.UTF_8))
}

// as the host's Node.js configurations make it
private fun node(file: File) {
  val connection = object : VmConnection<Vm>() {}
  connection.vm = V8Vm()
  // Maps a URL's path to a local file, giving null when no file is there.
  val finder = object : DebuggableFileFinder {
    override fun findFile(url: Url) = File(url.path).takeIf { it.exists() }?.let { VirtualFile(it) }
  }
  val session = XDebugSession(project, file.name)
  val process = object : NodeJsDebugProcessBase(session, connection, finder, null, Executor("Debug")) {}
  // The process is attached to the session before processing starts and before sessionInitialized
  // runs.
  session.debugProcess = process
  connection.startProcessing()
  process.sessionInitialized()
  // Backslashes become slashes, so a Windows path still forms a URL path.
  val script = Script(Urls.newFromEncoded(file.path.replace('\\', '/')))
  // A synthetic suspend at the script's start. A null result or a null breakpoint is reported as
  // resumed below.
  val info = process.getSyntheticSuspend(object : SuspendContextBase(null) {}, script)
  process.lineBreakpointManager.anyFirstLineBreakpoints.forEach { (regExp, condition) -> println("any-first-line breakpoint: $regExp\ncondition:\n$condition") }
  println("source map: ${script.sourceMap?.let { it.url ?: "inline, ${it.data!!.length} chars" }}")
  println(if (info?.breakpoint == null) "resumed (no breakpoint at the first suspend)" else "stopped at ${info.breakpoint}")
}
