/*
 * Runs a Node.js debug session on top of the generic JavaScript debug process. For runs that are
 * not remote configurations, breakpoint setup waits for the first synthetic suspend. Before that,
 * a catch-all first-line breakpoint is installed on project scripts, so the VM stops early enough
 * for real breakpoints to be placed. Source maps may be looked up on the IDE side from a declared
 * URL, an inline data URI or a sibling ".map" file. Module names count as library code, and a
 * worker process's debug tab is closed once its process ends.
 */
package com.jetbrains.nodeJs

import com.intellij.execution.ExecutionManager
import com.intellij.execution.ExecutionResult
import com.intellij.execution.Executor
import com.intellij.execution.filters.UrlFilter
import com.intellij.execution.process.ProcessAdapter
import com.intellij.execution.process.ProcessEvent
import com.intellij.execution.ui.ConsoleView
import com.intellij.javascript.debugger.impl.DebuggableFileFinder
import com.intellij.javascript.nodejs.NodeConsoleAdditionalFilter
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.PathManager
import com.intellij.openapi.util.io.FileUtil
import com.intellij.openapi.util.registry.Registry
import com.intellij.openapi.vfs.VirtualFileManager
import com.intellij.util.Url
import com.intellij.util.Urls
import com.intellij.util.io.URLUtil
import com.intellij.xdebugger.XDebugSession
import com.intellij.xdebugger.breakpoints.XLineBreakpoint
import com.jetbrains.javascript.debugger.JavaScriptDebugProcess
import com.jetbrains.javascript.debugger.JavaScriptDebuggerViewSupport
import com.jetbrains.javascript.debugger.SyntheticSuspendBreakpointInfo
import com.jetbrains.javascript.debugger.sourcemap.findSourceMapLocally
import com.jetbrains.javascript.debugger.sourcemap.getSourceMapUrl
import com.jetbrains.javascript.debugger.sourcemap.loadFromDataUri
import java.io.File
import java.nio.file.Paths
import java.util.concurrent.atomic.AtomicBoolean
import org.jetbrains.debugger.Script
import org.jetbrains.debugger.SourceInfo
import org.jetbrains.debugger.SuspendContext
import org.jetbrains.debugger.Vm
import org.jetbrains.debugger.connection.VmConnection
import org.jetbrains.debugger.sourcemap.SourceMap
import org.jetbrains.v8.V8Vm

abstract class NodeJsDebugProcessBase(session: XDebugSession, connection: VmConnection<Vm>, fileFinder: DebuggableFileFinder, executionResult: ExecutionResult? = null, private val executor: Executor? = null) : JavaScriptDebugProcess<VmConnection<*>>(session, fileFinder, connection, executionResult) {
  val isFilesOnlyInLocalFileSystem: Boolean
    get() = true

  /**
   * True for every run profile that is not a BaseNodeJSRemoteDebugRunConfiguration; while true,
   * checkCanInitBreakpoints refuses, and breakpoints are first set by initBreakpoints(true) in
   * getSyntheticSuspend.
   */
  private val delayedInitBreakpoints = session.runProfile !is BaseNodeJSRemoteDebugRunConfiguration
  /**
   * compareAndSet makes the first-suspend branch run at most once, even if suspends arrive on
   * different threads.
   */
  private val firstSyntheticSuspendProcessed = AtomicBoolean()

  protected override fun createDebuggerViewSupport(): JavaScriptDebuggerViewSupport = NodeJsDebuggerViewSupport(this)

  protected open val isLineRelationshipComputable: Boolean
    get() = false

  /**
   * The IDE URL's protocol prefix is dropped and the remaining path is rebuilt as a local file URL
   * for the VM.
   */
  protected open fun getBreakpointFileUrl(ideaUrl: String): Url {
    return Urls.newLocalFileUrl(VirtualFileManager.extractPath(ideaUrl))
  }

  override fun sessionInitialized() {
    super.sessionInitialized()

    // Without an executor there is no run content to remove, so the worker-tab handling is
    // skipped.
    if (executor == null) {
      return
    }

    val remoteConf = session.runProfile as? BaseNodeJSRemoteDebugRunConfiguration
    if (remoteConf != null && remoteConf.isNodeWorkerProcess) {
      hideTabOnProcessTermination()
    }
  }

  private fun hideTabOnProcessTermination() {
    // closes the debug tab of a worker process once that process has ended
    val hideTab = {
      ApplicationManager.getApplication().invokeLater {
        executor?.let {
          ExecutionManager.getInstance(session.project).contentManager.removeRunContent(it, session.runContentDescriptor)
        }
      }
    }
    val handler = processHandler
    // A listener added after termination would never be called, so an already ended process hides
    // the tab at once.
    if (handler.isProcessTerminated) {
      hideTab()
    } else {
      handler.addProcessListener(object : ProcessAdapter() {
        override fun processTerminated(event: ProcessEvent) {
          // The listener removes itself so the tab is removed a single time.
          handler.removeProcessListener(this)
          hideTab()
        }
      })
    }
  }

  override fun checkCanInitBreakpoints(): Boolean {
    return !delayedInitBreakpoints && super.checkCanInitBreakpoints()
  }

  override fun beforeInitBreakpoints(vm: Vm) {
    if (Registry.`is`("js.debugger.v8.use.any.breakpoint", true)) {
      // The pattern matches absolute paths that start with a slash or a drive letter, end in ".js"
      // and have no node_modules segment. "/p/app.js" and "C:/p/app.js" match, while
      // "/p/node_modules/x/i.js" is excluded by the lookahead.
      var regExp = StringBuilder()
        .append("^")
        .append(DIRECT_SLASH_OR_DISK_LETTER)
        .append("(?!.+")
        .append(SLASH)
        .append("node_modules")
        .append(SLASH)
        .append(".+).+")
        .append("\\")
        .append(".js")
        .append("$")
        .toString()

      // A jar-loaded V8Vm class reads the condition script from the bundled resource; otherwise it
      // is read from the pre-installed plugins directory.
      val condition = if ("jar" == V8Vm::class.java.getResource("")!!.getProtocol()) {
        ANY_BREAKPOINT_CONDITION
      } else {
        File(PathManager.getPreInstalledPluginsPath(), FileUtil.toSystemDependentName("JavaScriptDebugger/ChromeConnector/source/nodeJs/testCondition.js")).readText()
      }
      lineBreakpointManager.setAnyFirstLineBreakpoint(vm, regExp, condition)
    }
    super.beforeInitBreakpoints(vm)
  }

  override fun getSyntheticSuspend(context: SuspendContext<*>, script: Script): SyntheticSuspendBreakpointInfo? {
    if (firstSyntheticSuspendProcessed.compareAndSet(false, true)) {
      initBreakpoints(true)

      var breakpoint: XLineBreakpoint<*>? = null
      if (script.line == 0) {
        findSourceMap(script)
        if (context.breakpointsHit.isEmpty()) {
          breakpoint = lineBreakpointManager.findTopFirstLineBreakpoint(context, script.url.toExternalForm())
        }
      }
      if (breakpoint == null) {
        breakpoint = lineBreakpointManager.findBreakpoints(context.breakpointsHit).firstOrNull()
      }

      if (breakpoint == null) {
        // A synthetic stop that maps to no user breakpoint is resumed and reported as SKIP, so the
        // user never sees it.
        resume()
        return SyntheticSuspendBreakpointInfo.SKIP
      }

      return SyntheticSuspendBreakpointInfo(breakpoint)
    }
    else {
      return processAnyFirstLineBreakpoint(context, script) { findSourceMap(it) }
    }
  }

  override fun findSourceMapBeforeAdd(script: Script, sourceMapUrl: String?): SourceMap? {
    if (sourceMapUrl == null && script.sourceMap == null) {
      val vm = vm as? V8Vm
      // IDE-side lookup is used only on a V8 VM that is neither bootstrapped nor running with JB
      // debugger support; every other case goes to the superclass.
      if (vm != null && !vm.bootstrapped && !vm.hasJbDebuggerSupport) {
        return doFindSourceMap(script)
      }
    }
    return super.findSourceMapBeforeAdd(script, sourceMapUrl)
  }

  private fun doFindSourceMap(script: Script): SourceMap? {
    // Returning null here means no new map, since the script already has one.
    if (script.sourceMap != null) {
      return null
    }

    val v8 = vm as? V8Vm
    if (v8 != null && v8.isAbleToReportSourceMapUrl) {
      return null
    }

    // A local file that is not a module name is handled by findSourceMapLocally; the branches
    // below serve module names and files outside the local file system.
    if (script.url.isInLocalFileSystem && !isModuleName(script.url)) {
      return findSourceMapLocally(script, this)
    }

    val scriptFile = findFile(script) ?: return null

    var sourceMapData: CharSequence? = null
    var normalizedUrl: Url? = null

    var url = getSourceMapUrl(scriptFile)
    if (url == null) {
      val file = scriptFile.parent.findChild(scriptFile.name + ".map")
      // For "a.js" the candidate is "a.js.map". With the map stamped 1000, a script stamped 1200
      // is rejected because 1100 < 1200, while one stamped 1050 is accepted.
      if (file == null || (file.timeStamp + 100) < scriptFile.timeStamp) {
        return null
      }

      normalizedUrl = Urls.newLocalFileUrl(file)
    }
    else if (url.isEmpty()) {
      return null
    }
    else if (URLUtil.isDataUri(url)) {
      // Inline map data is passed on as text, leaving normalizedUrl null.
      sourceMapData = loadFromDataUri(url, script.url, session)
    }
    else {
      // A relative "out/a.js.map" beside "/p/a.js" becomes "/p/out/a.js.map", and canonicalization
      // then resolves any "../" parts.
      if (!Paths.get(url).isAbsolute) {
        url = scriptFile.parent.path + '/' + url
      }
      normalizedUrl = Urls.newLocalFileUrl(FileUtil.toCanonicalPath(url, '/'))
    }

    return decodeSourceMap(normalizedUrl, sourceMapData, script)
  }

  private fun findSourceMap(script: Script) {
    val map = doFindSourceMap(script)
    if (map != null) {
      sourceMapFound(map, script)
    }
  }

  override fun isLibraryFile(script: Script?, sourceInfo: SourceInfo?): Boolean {
    // When script is null, sourceInfo must be non-null, or the !! throws.
    val url = script?.url ?: sourceInfo!!.url
    return isModuleName(url) || super.isLibraryFile(script, sourceInfo)
  }

  protected open fun configureConsoleFilers(console: ConsoleView) {
    console.addMessageFilter(NodeConsoleAdditionalFilter(session.project))
    console.addMessageFilter(UrlFilter())
  }
}
