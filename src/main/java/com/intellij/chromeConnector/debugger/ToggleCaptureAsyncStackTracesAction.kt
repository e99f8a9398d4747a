/*
 * Backs a checkbox for capturing async stack traces in the JavaScript debugger. Reading the state
 * prefers the live VM of the current debug session and copies its value into the stored settings,
 * falling back to those settings when there is no VM. Writing changes only the VM, on the event
 * dispatch thread.
 */
package com.intellij.chromeConnector.debugger

import com.intellij.javascript.debugger.JSDebuggerBundle
import com.intellij.javascript.debugger.settings.JavaScriptDebuggerSettings
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.ex.CheckboxAction
import com.intellij.ui.AppUIUtil
import com.intellij.xdebugger.XDebugSession
import org.jetbrains.debugger.DebugProcessImpl

class ToggleCaptureAsyncStackTracesAction : CheckboxAction(
  JSDebuggerBundle.message("js.debugger.toggle.capture.async.stack.traces.name"),
  JSDebuggerBundle.message("js.debugger.toggle.capture.async.stack.traces.description"),
  null
) {
  override fun isSelected(e: AnActionEvent): Boolean {
    val session = e.getData(XDebugSession.DATA_KEY)
    val debugProcess = session?.debugProcess as DebugProcessImpl<*>?
    val vm = debugProcess?.vm
    if (vm == null) {
      return JavaScriptDebuggerSettings.getInstance().isCaptureAsyncStackTraces
    }
    else {
      // keep the stored setting in sync with the running VM
      val result = vm.captureAsyncStackTraces
      JavaScriptDebuggerSettings.getInstance().isCaptureAsyncStackTraces = result
      return result
    }
  }

  /**
   * Only the VM is updated here; the stored setting catches up on the next isSelected call that
   * finds a VM, and without a debug process the click has no effect.
   */
  override fun setSelected(e: AnActionEvent, state: Boolean) {
    val session = e.getData(XDebugSession.DATA_KEY)
    val debugProcess = session?.debugProcess as DebugProcessImpl<*>?
    if (debugProcess != null) {
      AppUIUtil.invokeOnEdt(Runnable { debugProcess.vm?.captureAsyncStackTraces = state })
    }
  }
}
