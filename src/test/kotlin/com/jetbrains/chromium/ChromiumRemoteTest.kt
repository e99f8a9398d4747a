/*
 * Tests the Chromium remote debug configuration against a real headless Chromium and against a
 * port where nothing listens. Each instance picks a free port when it is constructed.
 * runConfiguration builds a template configuration from the type's single factory, points it at
 * that port and starts a debug session, returning its ChromeDebugProcess. consoleWithRepeats is
 * skipped when neither of the two checked Chromium paths exists.
 */
package com.jetbrains.chromium

import com.intellij.chromeConnector.debugger.ChromeDebugProcess
import com.intellij.chromeConnector.waitFor
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.openapi.project.Project
import com.intellij.util.io.socketConnection.ConnectionStatus
import com.intellij.xdebugger.XDebugProcessStarter
import com.intellij.xdebugger.XDebugSession
import com.intellij.xdebugger.XDebuggerManager
import java.io.File
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.net.Socket
import java.nio.file.Files
import org.jetbrains.debugger.RemoteDebugConfiguration
import org.jetbrains.wip.WipVm
import org.jetbrains.wip.protocol.runtime.Evaluate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assume.assumeTrue
import org.junit.Test

class ChromiumRemoteTest {
  /**
   * Port 0 makes the OS pick a free port; the socket is closed at once so Chromium can bind it.
   */
  private val port = ServerSocket(0).use { it.localPort }

  private fun runConfiguration(): ChromeDebugProcess {
    val configuration = ChromiumRemoteDebugConfigurationType().configurationFactories.single().createTemplateConfiguration(Project("test")) as RemoteDebugConfiguration
    // Confirms the template default before pointing the configuration at the chosen port.
    assertEquals(9222, configuration.port)
    configuration.port = port
    val session = XDebuggerManager.getInstance(configuration.project).startSessionAndShowTab(configuration.name, null, null, false, object : XDebugProcessStarter() {
      override fun start(session: XDebugSession) = configuration.createDebugProcess(InetSocketAddress(configuration.host, port), session, null, ExecutionEnvironment())
    })
    return session.debugProcess as ChromeDebugProcess
  }

  @Test
  fun consoleWithRepeats() {
    val chromium = listOf("/usr/bin/chromium", "/usr/bin/chromium-browser").firstOrNull { File(it).exists() }
    assumeTrue("chromium is not installed", chromium != null)
    val page = File.createTempFile("page", ".html")
    page.writeText("<script>for (var i = 0; i < 3; i++) console.log('one'); console.info('two')</script>")
    val browser = ProcessBuilder(chromium, "--headless", "--no-sandbox", "--disable-gpu", "--disable-quic", "--no-first-run", "--disable-background-networking",
                                 "--disable-component-update", "--disable-sync", "--user-data-dir=${Files.createTempDirectory("chromium")}",
                                 "--remote-debugging-port=$port", page.toURI().toString()).redirectErrorStream(true).redirectOutput(File("/dev/null")).start()
    try {
      // Waits until Chromium accepts TCP connections on the debugging port.
      waitFor { runCatching { Socket("localhost", port).close() }.isSuccess }
      val process = runConfiguration()
      val printed = process.consolePrinter.printed
      // The page logs 'one' three times and then 'two' once; repeats fold into one entry, so two
      // entries are expected.
      waitFor { printed.size == 2 }
      (process.vm as WipVm).commandProcessor.send(Evaluate("console.log('three')"))
      waitFor { printed.size == 3 }
      val url = page.toURI().toString().replace("file:/", "file:///")
      // Each entry pairs its text with a repeat count: three 'one' logs give 2, and a single 'two'
      // gives 0.
      assertEquals(listOf("[log] one ($url:1)" to 2, "[info] two ($url:1)" to 0), printed.take(2).map { it.first.text() to it.second })
      assertTrue(printed[2].first.text().startsWith("[log] three"))
    }
    finally {
      browser.destroy()
    }
  }

  @Test
  fun nothingListening() {
    val connection = runConfiguration().connection
    assertEquals(ConnectionStatus.CONNECTION_FAILED, connection.state)
    // No browser was launched here, so nothing listens on the port and the connection fails.
    assertTrue(connection.stateMessage!!, connection.stateMessage!!.startsWith("Cannot connect to localhost:$port"))
  }
}
