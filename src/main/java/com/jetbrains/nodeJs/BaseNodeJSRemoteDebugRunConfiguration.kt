package com.jetbrains.nodeJs

import com.intellij.execution.configurations.ConfigurationFactory
import com.intellij.openapi.project.Project
import org.jetbrains.debugger.RemoteDebugConfiguration

/**
 * A run configuration that attaches to a Node.js process already running; a worker process's debug
 * tab is closed when the process ends.
 */
abstract class BaseNodeJSRemoteDebugRunConfiguration(project: Project, factory: ConfigurationFactory, name: String, port: Int)
  : RemoteDebugConfiguration(project, factory, name, port) {
  /**
   * false by default, so an ordinary attach keeps its debug tab when the process ends.
   */
  var isNodeWorkerProcess = false
}
