/*
 * Registers a "Chromium Remote" run configuration type with a single factory. Its template is a
 * RemoteDebugConfiguration whose default port is 9222. For a session, it creates a WIP connection,
 * builds a ChromeDebugProcess on it and opens the connection to the given address.
 */
package com.jetbrains.chromium

import com.intellij.chromeConnector.debugger.ChromeDebugProcess
import com.intellij.execution.ExecutionResult
import com.intellij.execution.configurations.ConfigurationFactory
import com.intellij.execution.configurations.ConfigurationTypeBase
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.icons.AllIcons
import com.intellij.javascript.debugger.LocalFileSystemFileFinder
import com.intellij.openapi.project.Project
import com.intellij.xdebugger.XDebugProcess
import com.intellij.xdebugger.XDebugSession
import com.jetbrains.debugger.wip.WipRemoteVmConnection
import java.net.InetSocketAddress
import org.jetbrains.debugger.RemoteDebugConfiguration

class ChromiumRemoteDebugConfigurationType
  : ConfigurationTypeBase("ChromiumRemoteDebugType", "Chromium Remote", "Chromium Remote", AllIcons.Xml.Browsers.Chromium16) {
  init {
    val factory = object : ConfigurationFactory(this) {
      override fun isConfigurationSingletonByDefault() = true

      // A configuration of this type is single by default, yet the user cannot change that
      // setting.
      override fun canConfigurationBeSingleton() = false

      override fun createTemplateConfiguration(project: Project) = object : RemoteDebugConfiguration(project, this, getName(), 9222) {
        override fun createDebugProcess(socketAddress: InetSocketAddress, session: XDebugSession, executionResult: ExecutionResult?, environment: ExecutionEnvironment): XDebugProcess {
          val connection = WipRemoteVmConnection()
          // Local files are resolved through LocalFileSystemFileFinder created with true. No
          // execution result is required, since it is nullable.
          val debugProcess = ChromeDebugProcess(session, LocalFileSystemFileFinder(true), connection, executionResult)
          // The connection is opened only after the debug process that uses it is built, and that
          // process is returned.
          connection.open(socketAddress)
          return debugProcess
        }
      }
    }
    addFactory(factory)
  }
}
