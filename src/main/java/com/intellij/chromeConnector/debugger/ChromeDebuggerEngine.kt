/*
 * Opens a Chrome debug session for a browser by creating a ChromeDebugProcess over a
 * ChromeConnection backed by the browser extension.
 */
package com.intellij.chromeConnector.debugger

import com.intellij.chromeConnector.extension.ExtBackedChromeConnection
import com.intellij.execution.ExecutionResult
import com.intellij.ide.browsers.BrowserFamily
import com.intellij.ide.browsers.WebBrowser
import com.intellij.javascript.debugger.impl.DebuggableFileFinder
import com.intellij.util.Url
import com.intellij.xdebugger.XDebugSession
import com.jetbrains.javascript.debugger.JavaScriptDebugEngine

open class ChromeDebuggerEngine : JavaScriptDebugEngine() {
  override val browserFamily: BrowserFamily
    get() = BrowserFamily.CHROME

  override fun createDebugProcess(session: XDebugSession,
                                  browser: WebBrowser,
                                  fileFinder: DebuggableFileFinder,
                                  initialUrl: Url?,
                                  executionResult: ExecutionResult?,
                                  usePreliminaryPage: Boolean): ChromeDebugProcess {
    val connection = ExtBackedChromeConnection(browser)
    // The process is created before open so that the start and navigation listeners its init
    // registers are in place when the connection opens.
    val debugProcess = ChromeDebugProcess(session, fileFinder, connection, executionResult)
    // initialUrl must not be null here; `!!` throws for null.
    connection.open(initialUrl!!, session.project, usePreliminaryPage)
    return debugProcess
  }
}
