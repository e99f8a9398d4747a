/*
 * Tests hooks of NodeJsDebugProcessBase with no Node.js process running. start wires an anonymous
 * subclass to a fresh V8Vm connection, a finder that maps a URL path to an existing file, an
 * XDebugSession and the shared ProcessHandler, then calls sessionInitialized. Scripts are written
 * into a temporary folder so lookups see real files. The tests cover synthetic suspends, the
 * any-first-line breakpoint pattern and condition, source map discovery, built-in modules as
 * library files, and closing a worker's tab.
 */
package com.jetbrains.nodeJs

import com.intellij.execution.ExecutionManager
import com.intellij.execution.ExecutionResult
import com.intellij.execution.Executor
import com.intellij.execution.process.ProcessHandler
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.javascript.debugger.impl.DebuggableFileFinder
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.util.Url
import com.intellij.util.Urls
import com.intellij.xdebugger.XDebugSession
import com.intellij.xdebugger.breakpoints.XLineBreakpoint
import com.jetbrains.chromium.ChromiumRemoteDebugConfigurationType
import com.jetbrains.javascript.debugger.SyntheticSuspendBreakpointInfo
import java.io.File
import java.net.InetSocketAddress
import java.nio.file.Files
import java.util.Base64
import org.jetbrains.debugger.Breakpoint
import org.jetbrains.debugger.RemoteDebugConfiguration
import org.jetbrains.debugger.Script
import org.jetbrains.debugger.SuspendContextBase
import org.jetbrains.debugger.Vm
import org.jetbrains.debugger.connection.VmConnection
import org.jetbrains.v8.V8Vm
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test

class NodeJsDebugProcessTest {
  private val project = Project("test")
  private val dir = Files.createTempDirectory("node").toFile()
  /**
   * One handler for every process started in a test, each wrapped in its own ExecutionResult.
   */
  private val processHandler = ProcessHandler()

  /**
   * Used only as a run profile; createDebugProcess throws because no test starts a process through
   * it.
   */
  private class Remote(project: Project) : BaseNodeJSRemoteDebugRunConfiguration(project, ChromiumRemoteDebugConfigurationType().configurationFactories[0], "remote", 9229) {
    override fun createDebugProcess(socketAddress: InetSocketAddress, session: XDebugSession, executionResult: ExecutionResult?, environment: ExecutionEnvironment) =
      throw UnsupportedOperationException()
  }

  // as the host's Node.js configurations make it: their own subclass, with a finder of scripts by path
  private fun start(runProfile: RemoteDebugConfiguration? = null): NodeJsDebugProcessBase {
    val connection = object : VmConnection<Vm>() {}
    connection.vm = V8Vm()
    val finder = object : DebuggableFileFinder {
      override fun findFile(url: Url) = File(url.path).takeIf { it.exists() }?.let { VirtualFile(it) }
    }
    val session = XDebugSession(project, "node", runProfile)
    val executionResult = object : ExecutionResult {
      override val processHandler = this@NodeJsDebugProcessTest.processHandler
    }
    val process = object : NodeJsDebugProcessBase(session, connection, finder, executionResult, Executor("Debug")) {}
    session.debugProcess = process
    connection.startProcessing()
    // Process, session and connection are all wired before sessionInitialized is called.
    process.sessionInitialized()
    return process
  }

  /**
   * With no breakpoints given, this is a pause that hit nothing.
   */
  private fun suspended(vararg hit: Breakpoint) = object : SuspendContextBase(null, hit.asList()) {}

  /**
   * Writes the file into dir first, so the finder and source map lookups find it on disk.
   */
  private fun script(name: String, text: String = "f()") = Script(Urls.newFromEncoded(File(dir, name).apply { writeText(text) }.path))

  @Test
  fun firstSuspend() {
    val process = start()
    assertTrue(process.lineBreakpointManager.anyFirstLineBreakpoints.isEmpty())
    val hit = object : Breakpoint {}
    val breakpoint = XLineBreakpoint<Any>("file:///app/a.js", 3)
    // Maps the VM breakpoint to the IDE one, so a suspend hitting it resolves to that line
    // breakpoint.
    process.lineBreakpointManager.vmBreakpoints[hit] = breakpoint
    assertSame(breakpoint, process.getSyntheticSuspend(suspended(hit), script("a.js"))!!.breakpoint)
    // A pause that hit nothing is skipped, and afterwards exactly one any-first-line breakpoint
    // exists.
    assertSame(SyntheticSuspendBreakpointInfo.SKIP, process.getSyntheticSuspend(suspended(), script("b.js")))
    assertEquals(1, process.lineBreakpointManager.anyFirstLineBreakpoints.size)

    // A fresh process with no mapping skips even a.js. A process started with a Remote profile has
    // its any-first-line breakpoint right away.
    assertSame(SyntheticSuspendBreakpointInfo.SKIP, start().getSyntheticSuspend(suspended(), script("a.js")))
    assertEquals(1, start(Remote(project)).lineBreakpointManager.anyFirstLineBreakpoints.size)
  }

  @Test
  fun anyFirstLineBreakpoint() {
    val (regExp, condition) = start(Remote(project)).lineBreakpointManager.anyFirstLineBreakpoints.single()
    // The pattern accepts app scripts with either path separator but rejects files under
    // node_modules.
    assertEquals(listOf(true, true, false), listOf("/app/index.js", "C:\\app\\index.js", "/app/node_modules/x/index.js").map { Regex(regExp).matches(it) })
    assertEquals(javaClass.getResource("/nodeJs/testCondition.js")!!.readText(), condition)
  }

  @Test
  fun sourceMaps() {
    val process = start()
    fun sourceMap(script: Script) = process.findSourceMapBeforeAdd(script, null)

    val fresh = script("fresh.js")
    File(dir, "fresh.js.map").writeText("{}")
    assertEquals("$dir/fresh.js.map", sourceMap(fresh)!!.url!!.path)
    val stale = script("stale.js")
    // A map 101 ms older than its script counts as stale and yields null.
    File(dir, "stale.js.map").apply { writeText("{}") }.setLastModified(File(dir, "stale.js").lastModified() - 101)
    assertNull(sourceMap(stale))
    // The sourceMappingURL is resolved against the script's folder, and out/../out/a.map
    // normalizes to out/a.map.
    assertEquals("$dir/out/a.map", sourceMap(script("relative.js", "f()\n//# sourceMappingURL=out/../out/a.map"))!!.url!!.path)
    val data = "data:application/json;base64," + Base64.getEncoder().encodeToString("{\"version\":3}".toByteArray())
    // A base64 data URL gives an inline map, whose decoded text is returned as data.
    assertEquals("{\"version\":3}", sourceMap(script("inline.js", "f()\n//# sourceMappingURL=$data"))!!.data)
  }

  @Test
  fun modulesAreLibraryFiles() {
    val process = start()
    // Bare and node: prefixed module names are library files; an absolute file path is not.
    assertEquals(listOf(true, true, false), listOf("fs", "node:fs", "/app/fs.js").map { process.isLibraryFile(Script(Urls.newFromEncoded(it)), null) })
  }

  @Test
  fun workerTabRemovedWhenProcessEnds() {
    val process = start(Remote(project).apply { isNodeWorkerProcess = true })
    // Ending a worker's process with exit code 0 removes the session's run tab from the content
    // manager.
    processHandler.notifyProcessTerminated(0)
    assertEquals(listOf(process.session.runContentDescriptor), ExecutionManager.getInstance(project).contentManager.removed)
  }
}
