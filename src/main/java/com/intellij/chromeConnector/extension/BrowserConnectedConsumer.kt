/*
 * Runs when the browser extension's client connects. It cancels the pending error balloon and, if
 * that balloon was already shown, announces that the browser is connected. It then asks the client
 * over JSON-RPC to open a tab and passes the returned tab id to the connection.
 */
package com.intellij.chromeConnector.extension

import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.MessageType
import com.intellij.openapi.wm.ToolWindowId
import com.intellij.openapi.wm.ToolWindowManager
import com.intellij.util.Alarm
import com.intellij.util.Consumer
import com.intellij.util.Url
import com.jetbrains.browserConnection.BrowserConnectionManager
import kotlin.jvm.internal.Ref
import org.jetbrains.io.jsonRpc.Client

/**
 * Once the browser's extension has connected, asks it to open a tab (blank when a preliminary page is
 * used) and connects to that tab.
 */
internal class BrowserConnectedConsumer(private val connection: ExtBackedChromeConnection,
                                        private val url: Url,
                                        private val usePreliminaryPage: Boolean,
                                        private val project: Project,
                                        private val errorBalloonAlarm: Alarm,
                                        private val errorBalloonShown: Ref.BooleanRef) : Consumer<Client> {
  override fun consume(t: Client?) {
    // A null client is ignored.
    val client = t ?: return
    errorBalloonAlarm.cancelAllRequests()
    // The flag is shared with the code that shows the error balloon; the "is connected" balloon
    // only follows an error balloon the user has seen.
    if (errorBalloonShown.element) {
      ToolWindowManager.getInstance(project).notifyByBalloon(ToolWindowId.DEBUG, MessageType.INFO, "${connection.browser.name} is connected", null, null)
    }
    // With a preliminary page the tab opens blank, and connect is still given the real URL to go
    // to afterwards.
    BrowserConnectionManager.getInstance().rpcServer!!
      .call<Int>(client, "Debugger", "openTab", if (usePreliminaryPage) "about:blank" else url.toExternalForm())
      .done { connection.connect(client, it!!, url, usePreliminaryPage) }
  }
}
