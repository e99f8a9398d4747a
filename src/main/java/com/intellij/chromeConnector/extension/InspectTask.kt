/*
 * Runnable that opens a JavaScript debug session tab for a Chrome tab already reached through the
 * extension client. Inside the session starter it picks the browser and builds an
 * ExtBackedChromeConnection. It then builds a ChromeDebugProcess around that connection, with a
 * file finder based on the URL, and connects it before returning the process. Execution failures
 * are logged, not rethrown.
 */
package com.intellij.chromeConnector.extension

import com.intellij.chromeConnector.debugger.ChromeDebugProcess
import com.intellij.execution.ExecutionException
import com.intellij.ide.browsers.BrowserFamily
import com.intellij.ide.browsers.WebBrowserManager
import com.intellij.ide.impl.ProjectUtil
import com.intellij.javascript.debugger.execution.JavascriptDebugConfigurationType
import com.intellij.javascript.debugger.execution.RemoteDebuggingFileFinder
import com.intellij.openapi.actionSystem.Anchor
import com.intellij.openapi.actionSystem.Constraints
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.project.Project
import com.intellij.util.Url
import com.intellij.xdebugger.XDebugProcess
import com.intellij.xdebugger.XDebugProcessStarter
import com.intellij.xdebugger.XDebugSession
import com.intellij.xdebugger.XDebuggerManager
import com.jetbrains.browserConnection.BrowserConnectionManager
import com.jetbrains.javascript.debugger.DebuggableFileFinderImpl
import com.jetbrains.javascript.debugger.JsFileUtil
import org.jetbrains.io.jsonRpc.Client
import org.jetbrains.rpc.LOG

@Suppress("EXPERIMENTAL_API_USAGE")
internal class InspectTask(private val project: Project,
                           private val url: Url,
                           private val client: Client,
                           private val tabId: Int) : Runnable {
  override fun run() {
    try {
      // The tab title is the decoded URL without its query parameters, shortened by trimTitle.
      XDebuggerManager.getInstance(project).startSessionAndShowTab(JsFileUtil.trimTitle(url.trimParameters().toDecodedForm()), JavascriptDebugConfigurationType.getTypeInstance().icon, null, false, object : XDebugProcessStarter() {
        override fun start(session: XDebugSession): XDebugProcess {
          // Falls back to the first Chrome-family browser when the manager knows no browser for
          // this client.
          val browser = BrowserConnectionManager.getInstance().getBrowser(client)
                        ?: WebBrowserManager.getInstance().getFirstBrowser(BrowserFamily.CHROME)
          val connection = ExtBackedChromeConnection(browser)
          val process = object : ChromeDebugProcess(session, RemoteDebuggingFileFinder(fileFinder = DebuggableFileFinderImpl(project, url)), connection, null) {
            override fun registerAdditionalActions(leftToolbar: DefaultActionGroup, topToolbar: DefaultActionGroup, settings: DefaultActionGroup) {
              super.registerAdditionalActions(leftToolbar, topToolbar, settings)
              // Places a reload-page button on the left toolbar just before the Resume action.
              leftToolbar.add(ReloadPageAction(), Constraints(Anchor.BEFORE, "Resume"))
            }
          }

          // Passing false skips the preliminary page, so processing starts as soon as the VM is
          // connected.
          connection.connect(client, tabId, url, false)
          return process
        }
      })
      // Brings the project window to the front once the session has started.
      ProjectUtil.focusProjectWindow(project, true)
    }
    catch (e: ExecutionException) {
      LOG.error(e)
    }
  }
}
