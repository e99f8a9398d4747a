/*
 * Connects a Chrome page's debugger connection to an IDE debug session, covering console output,
 * navigation, breakpoints and pauses in several threads (workers) at once. Once the connection
 * starts, console message events go to a manager that folds identical consecutive messages into a
 * repeat count and prints them after a 100 ms pause. Session listeners save the suspend context
 * just before each resume and make another thread active when the user selects that thread's top
 * frame. createSuspendContext records one suspend context per worker id, and resume later uses
 * those records to show another thread that is still paused.
 */
package com.intellij.chromeConnector.debugger

import com.intellij.execution.ExecutionResult
import com.intellij.javascript.debugger.impl.DebuggableFileFinder
import com.intellij.javascript.debugger.settings.JavaScriptDebuggerSettings
import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.util.registry.Registry
import com.intellij.ui.AppUIUtil
import com.intellij.util.Alarm
import com.intellij.util.PairFunction
import com.intellij.util.SingleAlarm
import com.intellij.util.Url
import com.intellij.xdebugger.XDebugSession
import com.intellij.xdebugger.XDebugSessionAdapter
import com.intellij.xdebugger.breakpoints.XLineBreakpoint
import com.jetbrains.debugger.wip.WipConsoleMessageTask
import com.jetbrains.javascript.debugger.JavaScriptDebugProcess
import com.jetbrains.javascript.debugger.JavaScriptDebuggerViewSupport
import com.jetbrains.javascript.debugger.JavaScriptSuspendContext
import com.jetbrains.javascript.debugger.SyntheticSuspendBreakpointInfo
import com.jetbrains.javascript.debugger.V8ValueMarkerProvider
import org.jetbrains.debugger.CallFrame
import org.jetbrains.debugger.DebugEventListener
import org.jetbrains.debugger.DebugProcessImpl
import org.jetbrains.debugger.JSExecutionStackSuspendContext
import org.jetbrains.debugger.Location
import org.jetbrains.debugger.Script
import org.jetbrains.debugger.SourceInfo
import org.jetbrains.debugger.StepAction
import org.jetbrains.debugger.SuspendContext
import org.jetbrains.debugger.SuspendContextBase
import org.jetbrains.debugger.SuspendContextManagerBase
import org.jetbrains.debugger.Vm
import org.jetbrains.debugger.connection.VmConnection
import org.jetbrains.debugger.frame.CallFrameView
import org.jetbrains.wip.WipCommandProcessor
import org.jetbrains.wip.WipNetworkManager
import org.jetbrains.wip.WipSuspendContext
import org.jetbrains.wip.WipSuspendContextManager
import org.jetbrains.wip.WipVm
import org.jetbrains.wip.protocol.console.ConsoleMessageValue
import org.jetbrains.wip.protocol.console.MessageAddedEventData
import org.jetbrains.wip.protocol.runtime.Evaluate

open class ChromeDebugProcess(session: XDebugSession,
                               finder: DebuggableFileFinder,
                               connection: VmConnection<*>,
                               executionResult: ExecutionResult? = null) : JavaScriptDebugProcess<VmConnection<*>>(session, finder, connection, executionResult) {
  /**
   * Set through setBreakpointLanguageHint; while it is null, getBreakpointLanguageHint returns
   * null.
   */
  private var breakpointLanguageHint: PairFunction<XLineBreakpoint<*>, Location, String>? = null

  /**
   * Saved in beforeSessionResume and read by switchToNextThreadIfExists after the VM continues,
   * because by then the session's own suspend context may already be null.
   */
  private var suspendContextBeforeResume: JavaScriptSuspendContext? = null

  override val valueMarkerProvider: V8ValueMarkerProvider by lazy { ValueMarkerProvider(this) }

  init {
    connection.executeOnStart {
      // This block runs only once the connection has started, so vm is expected to be set and to
      // be a WipVm here.
      val vm = vm as WipVm

      // The debug process is passed as the Disposable, so the manager's alarm is disposed together
      // with the process.
      val messageManager = ConsoleMessageManager(vm.networkManager, this)
      vm.commandProcessor.eventMap.add(MessageAddedEventData.TYPE, MessageAddedListener(messageManager))
    }

    setElementsInspectorEnabled(true)

    connection.addDebugListener(object: DebugEventListener {
      override fun navigated(newUrl: String) {
        // Navigating to a new URL clears the console, so messages from the previous page do not
        // stay on screen.
        consolePrinter.clear()
      }
    })

    session.addSessionListener(object:XDebugSessionAdapter() {
      override fun beforeSessionResume() {
        val context = session.suspendContext
        if (context is JavaScriptSuspendContext) {
          // Only a JavaScriptSuspendContext is saved; any other kind leaves the previously saved
          // value in place.
          suspendContextBeforeResume = context
        }
      }

      // make the thread whose top frame was selected the active suspend context
      override fun stackFrameChanged() {
        val debugProcess = session.debugProcess
        if (debugProcess is DebugProcessImpl<*>) {
          val vm = debugProcess.vm
          val sc = vm?.suspendContextManager
          val sf = session.currentStackFrame
          if (sc is SuspendContextManagerBase && sf is CallFrameView) {
            val sfCallFrame = sf.callFrame
            // A thread is matched only when the selected frame is its top frame, so selecting a
            // deeper frame never switches threads.
            for (threadSuspendContext in sc.threadSuspendContexts.values) {
              threadSuspendContext as JSExecutionStackSuspendContext
              val suspendContext = threadSuspendContext.suspendContext
              if (sfCallFrame == suspendContext.topFrame) {
                // The matching context becomes the manager's active one, and the views are rebuilt
                // to show it; the loop stops at the first match.
                sc.updateContext(threadSuspendContext.suspendContext)
                session.rebuildViews()
                break
              }
            }
          }
        }
      }

      override fun sessionResumed() {
      }
    })
  }

  override fun getBreakpointLanguageHint(breakpoint: XLineBreakpoint<*>?, location: Location): String? = breakpointLanguageHint?.`fun`(breakpoint, location)

  fun setBreakpointLanguageHint(breakpointLanguageHint: PairFunction<XLineBreakpoint<*>, Location, String>?) {
    this.breakpointLanguageHint = breakpointLanguageHint
  }

  override fun createDebuggerViewSupport(): JavaScriptDebuggerViewSupport = BrowserJavaScriptDebuggerViewSupport(this)

  override fun getCurrentLocationUrl(): Url? = (vm as WipVm?)?.currentUrl

  override fun sessionInitialized() {
    if (JavaScriptDebuggerSettings.getInstance().isCaptureAsyncStackTraces) {
      // The setting is applied on the UI thread and only turns capture on; it never turns it off
      // here.
      AppUIUtil.invokeOnEdt {
        vm?.setCaptureAsyncStackTraces(true)
      }
    }
  }

  override fun normalizeMemberNameIfNotProcessedByDebugAware(name: String): String {
    // Removes every match of HEX_POSTFIX_PATTERN from the member name.
    return HEX_POSTFIX_PATTERN.matcher(name).replaceAll("")
  }

  override fun beforeInitBreakpoints(vm: Vm) {
    // The registry key defaults to true; the pattern matches a bare file name ending in a dash,
    // digits and a .js extension of any letter case, for example "chunk-12.js", but not
    // "dist/chunk-12.js".
    if (Registry.`is`("js.debugger.chrome.use.any.breakpoint", true)) {
      lineBreakpointManager.setAnyFirstLineBreakpoint(vm, "^[^/\\\\]+-\\d+\\.([jJ][sS])$")
    }

    // The any-first-line breakpoint is registered before the base class sets up the other
    // breakpoints.
    super.beforeInitBreakpoints(vm)
  }

  override fun getSyntheticSuspend(context: SuspendContext<*>, script: Script): SyntheticSuspendBreakpointInfo? {
    return processAnyFirstLineBreakpoint(context, script)
  }

  override fun registerAdditionalActions(leftToolbar: DefaultActionGroup, topToolbar: DefaultActionGroup, settings: DefaultActionGroup) {
    super.registerAdditionalActions(leftToolbar, topToolbar, settings)
    topToolbar.add(ToggleCaptureAsyncStackTracesAction())
  }

  private inner class ConsoleMessageManager(private val networkManager: WipNetworkManager, private val disposable: Disposable) {
    /**
     * Fires AlarmTask on a pooled thread 100 ms after the latest request and stops when the
     * disposable is disposed.
     */
    val alarm = SingleAlarm(AlarmTask(this), 100, Alarm.ThreadToUse.POOLED_THREAD, disposable)

    var lastMessage: ConsoleMessageValue? = null
    var repeatCount = 0

    /**
     * Locks the same monitor as doAdd and AlarmTask, so a flush and an incoming message never
     * interleave.
     */
    @Synchronized
    fun add(message: ConsoleMessageValue) {
      val last = lastMessage
      if (last != null) {
        // For example, messages A, A, A, B make the two extra A's raise repeatCount to 2; B then
        // prints A with count 2, stores B and resets the count.
        if (last.executionContextId == message.executionContextId &&
            last.line == message.line &&
            last.column == message.column &&
            last.level() == message.level() &&
            last.url == message.url &&
            last.text() == message.text() &&
            last.parameters == message.parameters) {
          // The alarm is not restarted for a repeat, so the pending flush still runs 100 ms after
          // the first copy was stored.
          repeatCount++
          return
        }
        else {
          doAdd(last)
        }
      }

      lastMessage = message
      repeatCount = 0
      alarm.cancelAndRequest()
    }

    @Synchronized
    fun doAdd(message: ConsoleMessageValue) {
      // Uses the current repeatCount, so add calls this before resetting the count; the network
      // request for the message's id is looked up and attached.
      consolePrinter.add(WipConsoleMessageTask(message, networkManager.getRequest(message.networkRequestId)), repeatCount)
    }
  }

  private class MessageAddedListener(private val manager: ConsoleMessageManager) : (MessageAddedEventData) -> Unit {
    override fun invoke(data: MessageAddedEventData) {
      manager.add(data.message())
    }
  }

  /**
   * Prints the pending message once and forgets it, so that the next message does not print it again.
   */
  private class AlarmTask(private val manager: ConsoleMessageManager) : Runnable {
    override fun run() {
      // Locks the manager, the same monitor its @Synchronized methods use, so a new message cannot
      // arrive between printing and clearing.
      synchronized(manager) {
        manager.lastMessage?.let {
          manager.doAdd(it)
          manager.lastMessage = null
        }
      }
    }
  }

  override fun createSuspendContext(context: SuspendContext<out CallFrame>, script: Script?, topFrameSourceInfo: SourceInfo?): JavaScriptSuspendContext {
    val created = session.suspendContext
    // An existing session context is reused, so pauses in several threads build up in one
    // JavaScriptSuspendContext.
    val result = if (created is JavaScriptSuspendContext) created else JavaScriptSuspendContext(this)
    result.addSuspendContext(context, script, topFrameSourceInfo)

    val vm = connection.vm
    val suspendContextManager = vm?.suspendContextManager
    if (suspendContextManager is WipSuspendContextManager && context is WipSuspendContext) {
      if (created == null) {
        // session is just created, we must use active suspend contexts from the SuspendContextManager
        for (threadSuspendContext in suspendContextManager.threadSuspendContexts.values) {
          threadSuspendContext as JSExecutionStackSuspendContext
          // The current context is not in the map yet (it is put below), so the loop adds only the
          // threads that were already paused.
          result.addSuspendContext(threadSuspendContext.suspendContext, threadSuspendContext.script, threadSuspendContext.additionalData as SourceInfo?)
        }
      }

      val stackContext = JSExecutionStackSuspendContext(context as SuspendContextBase, script, topFrameSourceInfo)
      // A null workerId, for the main page, is stored under the empty key; a new pause in the same
      // worker replaces its old entry.
      suspendContextManager.threadSuspendContexts.put(context.workerId ?: "", stackContext)
    }
    return result
  }

  override fun resume() {
    val promise = continueVm(StepAction.CONTINUE)
    // Other threads are checked only after a plain continue, not a step, and only when continueVm
    // returned a promise.
    if (lastStep == null && promise != null) {
      promise.done {
        switchToNextThreadIfExists()
      }
    }
  }

  private fun switchToNextThreadIfExists() {
    val session = session
    val suspendContext = suspendContextBeforeResume
    // This does something only when nothing new paused the session after the resume and a context
    // was saved before it.
    if (session.suspendContext == null && suspendContext != null) {
      val vm = suspendContext.debugProcess.vm
      val sc = vm?.suspendContextManager as? WipSuspendContextManager ?: return
      val finishedContext = sc.context
      for (threadSuspendContext in sc.threadSuspendContexts.values) {
        threadSuspendContext as JSExecutionStackSuspendContext
        // Skips the context that has just resumed.
        if (threadSuspendContext.suspendContext as WipSuspendContext? == finishedContext) {
          continue
        }

        // if no script, just ignore it
        if (threadSuspendContext.script != null) {
          sc.contextRef.set(threadSuspendContext.suspendContext as WipSuspendContext?)
          session.positionReached(suspendContext)
        }
        // The loop always ends at the first other thread, so if that thread has no script, no
        // other thread is shown.
        break
      }
    }
  }

  companion object {
    fun reloadPage(commandProcessor: WipCommandProcessor) {
      // Reads the page's scroll offsets and URL by value in one evaluation; the result, or a
      // failure, goes to the done and rejected handlers.
      commandProcessor
        .send(Evaluate("(function() { return {x: window.scrollX, y: window.scrollY, url: document.URL} })()", returnByValue = true))
        .done(ReloadPageDone(commandProcessor))
        .rejected(ReloadPageRejected(commandProcessor))
    }
  }
}
