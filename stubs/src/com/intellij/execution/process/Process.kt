// Stand-in for the host IDE's process handler: listeners hear when the process ends.
package com.intellij.execution.process

import java.util.concurrent.CopyOnWriteArrayList

class ProcessEvent(val exitCode: Int)

open class ProcessAdapter {
  open fun processTerminated(event: ProcessEvent) {
  }
}

open class ProcessHandler {
  private val listeners = CopyOnWriteArrayList<ProcessAdapter>()
  @Volatile var isProcessTerminated = false
    private set

  fun addProcessListener(listener: ProcessAdapter) {
    listeners.add(listener)
  }

  fun removeProcessListener(listener: ProcessAdapter) {
    listeners.remove(listener)
  }

  /**
   * Notifies on every call; the IDE's handler reports termination once.
   */
  fun notifyProcessTerminated(exitCode: Int) {
    isProcessTerminated = true
    listeners.forEach { it.processTerminated(ProcessEvent(exitCode)) }
  }
}
