/*
 * Manages a debugger connection to a Chrome tab reached through the IDE's browser extension over
 * the built-in server's JSON-RPC channel. open shows a waiting status and listens for the
 * extension client disconnecting. It also arms a ten-second error balloon and asks the connection
 * manager for the connected browser, handing the url, the alarm and the flag to
 * BrowserConnectedConsumer. connect builds the JbWipVm around a RemoteDebugger, ties it to this
 * connection's disposal, enables debugging and starts processing. Processing can start right away
 * or after the URL is loaded through WipVmBootstrap.
 */
package com.intellij.chromeConnector.extension

import com.intellij.chromeConnector.ChromeExtensionUtil
import com.intellij.ide.browsers.WebBrowser
import com.intellij.openapi.Disposable
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.MessageType
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.wm.ToolWindowId
import com.intellij.openapi.wm.ToolWindowManager
import com.intellij.util.Alarm
import com.intellij.util.Consumer
import com.intellij.util.Url
import com.intellij.util.io.socketConnection.ConnectionStatus
import com.jetbrains.browserConnection.BrowserConnectionManager
import com.jetbrains.browserConnection.WebBrowserConnectorBundle
import com.jetbrains.debugger.wip.WipVmBootstrap
import kotlin.jvm.internal.Ref
import org.jetbrains.debugger.connection.VmConnection
import org.jetbrains.ide.BuiltInServerManager
import org.jetbrains.io.jsonRpc.Client
import org.jetbrains.io.jsonRpc.ClientListenerAdapter

class ExtBackedChromeConnection(override val browser: WebBrowser) : VmConnection<JbWipVm>(), Disposable {
  private val jbVm: JbWipVm?
    get() = vm

  @Suppress("EXPERIMENTAL_API_USAGE")
  fun open(url: Url, project: Project, usePreliminaryPage: Boolean) {
    val builtInServerPort = BuiltInServerManager.getInstance().port
    setState(ConnectionStatus.WAITING_FOR_CONNECTION, WebBrowserConnectorBundle.message("chrome.waiting.for.connection", browser.name, builtInServerPort), ChromeExtensionUtil.ExtLinkListener(browser, project))
    // Passing this as the parent disposable ties the listener's lifetime to this connection.
    BrowserConnectionManager.getInstance().addWebSocketServerListener(object : ClientListenerAdapter() {
      override fun disconnected(client: Client) {
        val vm = jbVm
        // The listener hears about every client, so only a disconnect of the client behind this VM
        // closes the connection; close still runs if clientDisconnected throws.
        if (vm != null && vm.remoteDebugger.client == client) {
          try {
            vm.clientDisconnected()
          }
          finally {
            close("${ConnectionStatus.DISCONNECTED.statusText} (browser disconnected)", ConnectionStatus.DISCONNECTED)
          }
        }
      }
    }, this)

    // Shared with BrowserConnectedConsumer together with the alarm, so both sides can see whether
    // the balloon has already fired.
    val errorBalloonShown = Ref.BooleanRef()
    val errorBalloonAlarm = Alarm(this)
    // Unless the request is cancelled first, after 10 * 1000 ms = 10 s this sets the flag and
    // shows an error balloon on the Debug tool window; the alarm is owned by this connection and
    // is disposed with it.
    errorBalloonAlarm.addRequest({
      errorBalloonShown.element = true
      ToolWindowManager.getInstance(project).notifyByBalloon(ToolWindowId.DEBUG, MessageType.ERROR, WebBrowserConnectorBundle.message("chrome.balloon.waiting.for.connection", browser.name, builtInServerPort), null, ChromeExtensionUtil.ExtLinkListener(browser, project))
    }, 10 * 1000, ModalityState.NON_MODAL)
    BrowserConnectionManager.getInstance().getConnectedBrowser(browser, this).done(BrowserConnectedConsumer(this, url, usePreliminaryPage, project, errorBalloonAlarm, errorBalloonShown))
  }

  fun connect(browserConnection: Client, tabId: Int, url: Url, usePreliminaryPage: Boolean) {
    // rpcServer is asserted non-null, so a missing server throws here before any state is changed.
    val vm = JbWipVm(this, debugEventListener, RemoteDebugger(BrowserConnectionManager.getInstance().rpcServer!!, browserConnection, tabId))
    this.vm = vm
    // Registering the VM under this connection disposes it when the connection is disposed, as
    // externallyDetached does.
    Disposer.register(this, vm)
    debuggerService.registerConnection(browserConnection, tabId, vm)

    vm.enableDebugger()
    setState(ConnectionStatus.CONNECTED, "Connected to JetBrains Chrome Extension")
    // With the preliminary page, processing starts only after WipVmBootstrap finishes init for the
    // URL; otherwise it starts immediately.
    if (usePreliminaryPage) {
      WipVmBootstrap(vm).init(url).done(object : Consumer<Any> {
        override fun consume(t: Any?) {
          startProcessing()
        }
      })
    }
    else {
      startProcessing()
    }
  }

  fun externallyDetached() {
    // Disposal comes first and tears down everything registered under this connection before the
    // status becomes DETACHED.
    Disposer.dispose(this)
    close("${ConnectionStatus.DISCONNECTED.statusText} (tab was closed or Web Inspector was opened or explicitly detached via Chrome info bar)", ConnectionStatus.DETACHED)
  }
}
