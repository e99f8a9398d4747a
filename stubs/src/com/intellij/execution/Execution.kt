// Stand-in for the host IDE's execution framework: results, executors and the run content manager.
package com.intellij.execution

import com.intellij.execution.process.ProcessHandler
import com.intellij.execution.ui.RunContentDescriptor
import com.intellij.openapi.project.Project
import java.util.concurrent.CopyOnWriteArrayList

interface ExecutionResult {
  val processHandler: ProcessHandler
}

class ExecutionException(message: String) : Exception(message)

class Executor(val id: String)

class RunContentManager {
  val removed = CopyOnWriteArrayList<RunContentDescriptor>()

  /**
   * Only records the descriptor and returns true; the IDE closes the tab.
   */
  fun removeRunContent(executor: Executor, descriptor: RunContentDescriptor): Boolean = removed.add(descriptor)
}

object ExecutionManager {
  val contentManager = RunContentManager()

  @JvmStatic
  fun getInstance(project: Project) = this
}
