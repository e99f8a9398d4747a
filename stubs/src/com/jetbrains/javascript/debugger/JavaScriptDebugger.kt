// Stand-in for the host IDE's JavaScript debug process and its helpers: console printer, suspend contexts, file finders.
package com.jetbrains.javascript.debugger

import com.intellij.execution.ExecutionResult
import com.intellij.ide.browsers.BrowserFamily
import com.intellij.ide.browsers.WebBrowser
import com.intellij.javascript.debugger.LocalFileSystemFileFinder
import com.intellij.javascript.debugger.impl.DebuggableFileFinder
import com.intellij.openapi.project.Project
import com.intellij.util.Url
import com.intellij.xdebugger.XDebugSession
import com.intellij.xdebugger.XSuspendContext
import com.intellij.xdebugger.breakpoints.XLineBreakpoint
import org.jetbrains.debugger.CallFrame
import org.jetbrains.debugger.DebugProcessImpl
import org.jetbrains.debugger.Location
import org.jetbrains.debugger.Script
import org.jetbrains.debugger.SourceInfo
import org.jetbrains.debugger.SuspendContext
import org.jetbrains.debugger.connection.VmConnection
import org.jetbrains.debugger.sourcemap.SourceMap
import java.util.concurrent.CopyOnWriteArrayList

interface JavaScriptDebuggerViewSupport

open class V8ValueMarkerProvider

interface ConsoleMessageTask {
  fun text(): String
}

class ConsolePrinter {
  val printed = CopyOnWriteArrayList<Pair<ConsoleMessageTask, Int>>()

  fun add(task: ConsoleMessageTask, repeatCount: Int) {
    printed.add(task to repeatCount)
    println("[console] ${task.text()}" + if (repeatCount > 0) " (repeated $repeatCount more times)" else "")
  }

  fun clear() {
    printed.clear()
  }
}

class SyntheticSuspendBreakpointInfo(val breakpoint: XLineBreakpoint<*>?) {
  companion object {
    @JvmField
    val SKIP = SyntheticSuspendBreakpointInfo(null)
  }
}

class JavaScriptSuspendContext(val debugProcess: JavaScriptDebugProcess<*>) : XSuspendContext() {
  fun addSuspendContext(context: SuspendContext<*>, script: Script?, sourceInfo: SourceInfo?) {
  }
}

abstract class JavaScriptDebugProcess<C : VmConnection<*>>(session: XDebugSession, val finder: DebuggableFileFinder, connection: C, executionResult: ExecutionResult?)
  : DebugProcessImpl<C>(session, connection, executionResult) {
  open val valueMarkerProvider: V8ValueMarkerProvider? = null
  val consolePrinter = ConsolePrinter()
  fun setElementsInspectorEnabled(value: Boolean) {
  }

  protected open fun createDebuggerViewSupport(): JavaScriptDebuggerViewSupport? = null

  open fun getBreakpointLanguageHint(breakpoint: XLineBreakpoint<*>?, location: Location): String? = null

  open fun getCurrentLocationUrl(): Url? = null

  open fun normalizeMemberNameIfNotProcessedByDebugAware(name: String) = name

  open fun getSyntheticSuspend(context: SuspendContext<*>, script: Script): SyntheticSuspendBreakpointInfo? = null

  fun processAnyFirstLineBreakpoint(context: SuspendContext<*>, script: Script, sourceMapLoader: ((Script) -> Unit)? = null): SyntheticSuspendBreakpointInfo {
    sourceMapLoader?.invoke(script)
    val breakpoint = lineBreakpointManager.findTopFirstLineBreakpoint(context, script.url.toExternalForm())
    if (breakpoint == null) {
      resume()
      return SyntheticSuspendBreakpointInfo.SKIP
    }
    return SyntheticSuspendBreakpointInfo(breakpoint)
  }

  open fun createSuspendContext(context: SuspendContext<out CallFrame>, script: Script?, topFrameSourceInfo: SourceInfo?): JavaScriptSuspendContext {
    return JavaScriptSuspendContext(this).apply { addSuspendContext(context, script, topFrameSourceInfo) }
  }

  open fun findSourceMapBeforeAdd(script: Script, sourceMapUrl: String?): SourceMap? = null

  fun findFile(script: Script) = finder.findFile(script.url)

  /**
   * No mappings are parsed here: the map only keeps its URL and raw text, and it is null only when
   * both are null. The IDE decodes the map's contents.
   */
  fun decodeSourceMap(url: Url?, data: CharSequence?, script: Script): SourceMap? = if (url == null && data == null) null else SourceMap(url, data)

  fun sourceMapFound(map: SourceMap, script: Script) {
    script.sourceMap = map
  }
}

abstract class JavaScriptDebugEngine {
  abstract val browserFamily: BrowserFamily

  abstract fun createDebugProcess(session: XDebugSession, browser: WebBrowser, fileFinder: DebuggableFileFinder, initialUrl: Url?,
                                  executionResult: ExecutionResult?, usePreliminaryPage: Boolean): JavaScriptDebugProcess<*>
}

class DebuggableFileFinderImpl(val project: Project, val baseUrl: Url) : LocalFileSystemFileFinder(true)

object JsFileUtil {
  @JvmStatic
  fun trimTitle(title: String): String = if (title.length <= 50) title else title.take(47) + "..."
}
