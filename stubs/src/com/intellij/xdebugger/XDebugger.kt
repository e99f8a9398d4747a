// Stand-in for the host IDE's debugger framework: sessions, processes and the debugger manager.
package com.intellij.xdebugger

import com.intellij.execution.configurations.RunProfile
import com.intellij.execution.process.ProcessHandler
import com.intellij.execution.ui.RunContentDescriptor
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.DataKey
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.project.Project
import java.util.concurrent.CopyOnWriteArrayList
import javax.swing.Icon

open class XSuspendContext

open class XStackFrame

open class XDebugSessionAdapter {
  open fun beforeSessionResume() {
  }

  open fun stackFrameChanged() {
  }

  open fun sessionResumed() {
  }
}

class XDebugSession(val project: Project, val title: String, val runProfile: RunProfile? = null) {
  lateinit var debugProcess: XDebugProcess
  val runContentDescriptor = RunContentDescriptor(title)
  val leftToolbar = DefaultActionGroup(AnAction("Resume"))
  val topToolbar = DefaultActionGroup()
  @Volatile var suspendContext: XSuspendContext? = null
    private set
  var viewsRebuilt = 0
    private set
  private val listeners = CopyOnWriteArrayList<XDebugSessionAdapter>()

  var currentStackFrame: XStackFrame? = null
    set(value) {
      field = value
      listeners.forEach { it.stackFrameChanged() }
    }

  fun addSessionListener(listener: XDebugSessionAdapter) {
    listeners.add(listener)
  }

  /**
   * This only stores the context: no listener is told and no position is shown. The IDE's session
   * notifies its listeners that it has paused.
   */
  fun positionReached(suspendContext: XSuspendContext) {
    this.suspendContext = suspendContext
  }

  fun rebuildViews() {
    viewsRebuilt++
  }

  fun resume() {
    listeners.forEach { it.beforeSessionResume() }
    suspendContext = null
    debugProcess.resume()
    listeners.forEach { it.sessionResumed() }
  }

  companion object {
    @JvmField
    val DATA_KEY = DataKey<XDebugSession>("xdebugger.session")
  }
}

abstract class XDebugProcess(val session: XDebugSession) {
  open val processHandler = ProcessHandler()

  open fun resume() {
  }

  open fun sessionInitialized() {
  }

  open fun registerAdditionalActions(leftToolbar: DefaultActionGroup, topToolbar: DefaultActionGroup, settings: DefaultActionGroup) {
  }
}

abstract class XDebugProcessStarter {
  abstract fun start(session: XDebugSession): XDebugProcess
}

class XDebuggerManager(private val project: Project) {
  val sessions = CopyOnWriteArrayList<XDebugSession>()

  /**
   * The icon, the content to reuse and the breakpoint flag are ignored here, and no tab is shown;
   * the session is only added to the list.
   */
  fun startSessionAndShowTab(title: String, icon: Icon?, contentToReuse: RunContentDescriptor?, ignoreBreakpoints: Boolean, starter: XDebugProcessStarter,
                             runProfile: RunProfile? = null): XDebugSession {
    val session = XDebugSession(project, title, runProfile)
    session.debugProcess = starter.start(session)
    session.debugProcess.registerAdditionalActions(session.leftToolbar, session.topToolbar, DefaultActionGroup())
    sessions.add(session)
    session.debugProcess.sessionInitialized()
    return session
  }

  companion object {
    private val managers = HashMap<Project, XDebuggerManager>()

    @JvmStatic
    fun getInstance(project: Project): XDebuggerManager = synchronized(managers) { managers.getOrPut(project) { XDebuggerManager(project) } }
  }
}
