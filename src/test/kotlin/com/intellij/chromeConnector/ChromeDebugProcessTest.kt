/*
 * Tests a Chrome debug process with a fake browser extension connected. The tests cover worker
 * threads' suspend contexts, the async-stack-traces checkbox, first-line breakpoints and language
 * hints, and member-name normalizing. Each test gets a new session; the extension connects in init
 * and is disconnected after each test, which also clears the any-breakpoint property.
 */
package com.intellij.chromeConnector

import com.intellij.chromeConnector.debugger.ToggleCaptureAsyncStackTracesAction
import com.intellij.javascript.debugger.settings.JavaScriptDebuggerSettings
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.Project
import com.intellij.util.PairFunction
import com.intellij.util.Urls
import com.jetbrains.browserConnection.BrowserConnectionManager
import org.jetbrains.debugger.CallFrame
import org.jetbrains.debugger.Location
import org.jetbrains.debugger.Script
import org.jetbrains.debugger.frame.CallFrameView
import org.jetbrains.wip.WipSuspendContext
import org.jetbrains.wip.WipVm
import com.intellij.xdebugger.XDebugSession
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test

class ChromeDebugProcessTest {
  private val extension = FakeExtension()
  /**
   * The session starts before the extension connects in init.
   */
  private val session = startChromeSession(Project("test"), "http://localhost:1/a.html")
  private val process = session.chromeProcess

  init {
    extension.connect()
  }

  @After
  fun disconnect() {
    BrowserConnectionManager.getInstance().clientDisconnected(extension)
    System.clearProperty("js.debugger.chrome.use.any.breakpoint")
  }

  @Test
  fun workerThreads() {
    val manager = (process.vm as WipVm).suspendContextManager
    val mainFrame = object : CallFrame {}
    // A null thread id marks the main thread, which appears below under the key "".
    val main = WipSuspendContext(null, mainFrame)
    val worker = WipSuspendContext("w1", object : CallFrame {})
    val script = Script(Urls.newFromEncoded("http://localhost:1/a.js"))
    manager.updateContext(worker)
    // The worker pauses first. Creating main's context afterwards must return the session's
    // current context rather than a new one.
    session.positionReached(process.createSuspendContext(worker, script, null))
    assertSame(session.suspendContext, process.createSuspendContext(main, script, null))
    assertEquals(setOf("", "w1"), manager.threadSuspendContexts.keys)

    // Picking a main frame switches the manager to main's context and rebuilds the views exactly
    // once.
    session.currentStackFrame = CallFrameView(mainFrame)
    assertSame(main, manager.context)
    assertEquals(1, session.viewsRebuilt)

    // Resuming main leaves the worker paused, and the manager falls back to it.
    session.resume()
    assertSame(worker, manager.context)
    assertTrue(session.suspendContext != null)

    // After a step over, resuming leaves no suspend context at all.
    process.startStepOver()
    session.resume()
    assertNull(session.suspendContext)
  }

  @Test
  fun captureAsyncStackTracesCheckbox() {
    val action = session.topToolbar.childActions.single() as ToggleCaptureAsyncStackTracesAction
    val settings = JavaScriptDebuggerSettings.getInstance()
    settings.isCaptureAsyncStackTraces = true
    // An event without a session shows the global setting.
    assertTrue(action.isSelected(AnActionEvent(emptyMap())))

    val event = AnActionEvent(mapOf(XDebugSession.DATA_KEY to session))
    // With a session, the checkbox shows the process's value, false here. Reading it leaves the
    // global setting false as well.
    assertFalse(action.isSelected(event))
    assertFalse(settings.isCaptureAsyncStackTraces)
    action.setSelected(event, true)
    assertTrue(process.vm!!.captureAsyncStackTraces)

    // A new session takes its starting value from the global setting.
    settings.isCaptureAsyncStackTraces = true
    val next = startChromeSession(Project("test"), "http://localhost:1/a.html").chromeProcess
    assertTrue(next.vm!!.captureAsyncStackTraces)
  }

  @Test
  fun firstLineBreakpointsAndHints() {
    // Exactly one any-first-line breakpoint, with no condition. Its pattern matches a bare name
    // with a numeric suffix in either case, but not a path with a directory or a name without the
    // suffix.
    val (regExp, condition) = process.lineBreakpointManager.anyFirstLineBreakpoints.single()
    assertNull(condition)
    assertEquals(listOf(true, true, false, false), listOf("app-12.js", "app-12.JS", "lib/app-12.js", "app.js").map { Regex(regExp).matches(it) })

    // "false" turns the breakpoint off for sessions started afterwards.
    System.setProperty("js.debugger.chrome.use.any.breakpoint", "false")
    assertTrue(startChromeSession(Project("test"), "http://localhost:1/a.html").chromeProcess.lineBreakpointManager.anyFirstLineBreakpoints.isEmpty())

    val location = object : Location {}
    // No hint until a provider is set; after that the provider's answer is returned.
    assertNull(process.getBreakpointLanguageHint(null, location))
    process.setBreakpointLanguageHint(PairFunction { _, _ -> "TypeScript" })
    assertEquals("TypeScript", process.getBreakpointLanguageHint(null, location))
  }

  @Test
  fun memberNames() {
    // The "$1f3a" suffix is stripped, as HEX_POSTFIX_PATTERN matches it; names without such a
    // suffix stay as they are.
    assertEquals(listOf("handler", "handler", "face"), listOf("handler\$1f3a", "handler", "face").map { process.normalizeMemberNameIfNotProcessedByDebugAware(it) })
  }
}
