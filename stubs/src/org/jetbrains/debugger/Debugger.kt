// Stand-in for the host IDE's JavaScript debugger core: VMs, scripts, suspend contexts, breakpoints and the debug process base.
package org.jetbrains.debugger

import com.intellij.execution.ExecutionResult
import com.intellij.execution.configurations.ConfigurationFactory
import com.intellij.execution.configurations.RunProfile
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import com.intellij.util.Url
import com.intellij.xdebugger.XDebugProcess
import com.intellij.xdebugger.XDebugSession
import com.intellij.xdebugger.XSuspendContext
import com.intellij.xdebugger.breakpoints.XLineBreakpoint
import org.jetbrains.concurrency.Promise
import org.jetbrains.concurrency.resolvedPromise
import org.jetbrains.debugger.connection.VmConnection
import org.jetbrains.debugger.sourcemap.SourceMap
import java.net.InetSocketAddress
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference

interface CallFrame

interface Location

interface Breakpoint

interface SourceInfo {
  val url: Url
}

open class Script(val url: Url, val line: Int = 0) {
  var sourceMap: SourceMap? = null
}

enum class StepAction { CONTINUE, OVER }

interface DebugEventListener {
  fun navigated(newUrl: String) {
  }
}

interface SuspendContext<F : CallFrame> {
  val breakpointsHit: List<Breakpoint>
}

abstract class SuspendContextBase(val topFrame: CallFrame?, override val breakpointsHit: List<Breakpoint> = emptyList()) : SuspendContext<CallFrame>

class JSExecutionStackSuspendContext(val suspendContext: SuspendContextBase, val script: Script?, val additionalData: Any?) : XSuspendContext()

open class SuspendContextManagerBase {
  val threadSuspendContexts: MutableMap<String, Any> = LinkedHashMap()
  val contextRef = AtomicReference<SuspendContextBase?>()

  val context: SuspendContextBase?
    get() = contextRef.get()

  fun updateContext(context: SuspendContextBase) {
    contextRef.set(context)
  }

  /**
   * This resolves at once and resumes nothing, whereas the IDE's manager sends the continue or
   * step command to the VM.
   */
  fun continueVm(stepAction: StepAction): Promise<*> = resolvedPromise()
}

abstract class Vm {
  open val suspendContextManager: SuspendContextManagerBase? = null

  @set:JvmName("updateCaptureAsyncStackTraces")
  var captureAsyncStackTraces = false

  fun setCaptureAsyncStackTraces(value: Boolean) {
    captureAsyncStackTraces = value
  }
}

class LineBreakpointManager {
  val lineBreakpoints = ArrayList<XLineBreakpoint<*>>()
  val vmBreakpoints = HashMap<Breakpoint, XLineBreakpoint<*>>()
  val anyFirstLineBreakpoints = ArrayList<Pair<String, String?>>()

  /**
   * This only records the pattern and condition; no breakpoint is set in the VM here.
   */
  fun setAnyFirstLineBreakpoint(vm: Vm, regExp: String, condition: String? = null) {
    anyFirstLineBreakpoints.add(regExp to condition)
  }

  fun findTopFirstLineBreakpoint(context: SuspendContext<*>, url: String): XLineBreakpoint<*>? = lineBreakpoints.firstOrNull { it.fileUrl == url && it.line == 0 }

  fun findBreakpoints(breakpoints: List<Breakpoint>): List<XLineBreakpoint<*>> = breakpoints.mapNotNull { vmBreakpoints[it] }
}

abstract class DebugProcessImpl<C : VmConnection<*>>(session: XDebugSession, val connection: C, executionResult: ExecutionResult?) : XDebugProcess(session), Disposable {
  val lineBreakpointManager = LineBreakpointManager()
  private val breakpointsInitialized = AtomicBoolean()
  var lastStep: StepAction? = null
    private set

  val vm: Vm?
    get() = connection.vm

  override val processHandler = executionResult?.processHandler ?: super.processHandler

  init {
    connection.executeOnStart {
      if (checkCanInitBreakpoints()) {
        initBreakpoints()
      }
    }
  }

  open fun checkCanInitBreakpoints() = true

  open fun beforeInitBreakpoints(vm: Vm) {
  }

  /**
   * force is ignored and no breakpoint is sent to the VM: the first call that finds a VM only runs
   * beforeInitBreakpoints, and later calls do nothing.
   */
  fun initBreakpoints(force: Boolean = false) {
    val vm = vm ?: return
    if (breakpointsInitialized.compareAndSet(false, true)) {
      beforeInitBreakpoints(vm)
    }
  }

  fun continueVm(stepAction: StepAction): Promise<*>? = vm?.suspendContextManager?.continueVm(stepAction)

  fun startStepOver() {
    lastStep = StepAction.OVER
    continueVm(StepAction.OVER)
  }

  override fun resume() {
    continueVm(StepAction.CONTINUE)
  }

  open fun isLibraryFile(script: Script?, sourceInfo: SourceInfo?) = false

  override fun dispose() {
  }
}

abstract class RemoteDebugConfiguration(val project: Project, val factory: ConfigurationFactory, override val name: String, var port: Int) : RunProfile {
  var host = "localhost"

  abstract fun createDebugProcess(socketAddress: InetSocketAddress, session: XDebugSession, executionResult: ExecutionResult?, environment: ExecutionEnvironment): XDebugProcess
}
