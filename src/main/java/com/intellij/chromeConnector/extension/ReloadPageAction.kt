/*
 * A toolbar action that reloads the debugged page through the session's WIP VM, by way of
 * ChromeDebugProcess.reloadPage.
 */
package com.intellij.chromeConnector.extension

import com.intellij.chromeConnector.debugger.ChromeDebugProcess
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.xdebugger.XDebugSession
import org.jetbrains.debugger.DebugProcessImpl
import org.jetbrains.wip.WipVm

class ReloadPageAction : AnAction("Reload Page", "Reload the page, keeping its scroll position") {
  override fun actionPerformed(e: AnActionEvent) {
    // Does nothing when the event has no session, or when the session's process has no WipVm, as
    // with a Node.js session.
    val vm = (e.getData(XDebugSession.DATA_KEY)?.debugProcess as? DebugProcessImpl<*>)?.vm as? WipVm ?: return
    ChromeDebugProcess.reloadPage(vm.commandProcessor)
  }
}
