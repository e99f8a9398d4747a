// Stand-in for the host IDE's browser connection manager: the browser extensions connected to the IDE.
package com.jetbrains.browserConnection

import com.intellij.ide.browsers.WebBrowser
import com.intellij.openapi.Disposable
import com.intellij.openapi.util.Disposer
import org.jetbrains.concurrency.Promise
import org.jetbrains.concurrency.resolvedPromise
import org.jetbrains.io.jsonRpc.Client
import org.jetbrains.io.jsonRpc.ClientListenerAdapter
import org.jetbrains.io.jsonRpc.JsonRpcServer
import java.text.MessageFormat
import java.util.ResourceBundle
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

object WebBrowserConnectorBundle {
  @JvmStatic
  fun message(key: String, vararg params: Any): String = MessageFormat.format(ResourceBundle.getBundle("messages.WebBrowserConnectorBundle").getString(key), *params)
}

object BrowserConnectionManager {
  val rpcServer: JsonRpcServer? = JsonRpcServer()
  private val clients = ConcurrentHashMap<Client, WebBrowser>()
  private val listeners = CopyOnWriteArrayList<ClientListenerAdapter>()
  private val waiting = CopyOnWriteArrayList<Pair<WebBrowser, Promise<Client>>>()

  fun addWebSocketServerListener(listener: ClientListenerAdapter, parentDisposable: Disposable) {
    listeners.add(listener)
    Disposer.register(parentDisposable) { listeners.remove(listener) }
  }

  fun getBrowser(client: Client): WebBrowser? = clients[client]

  fun getConnectedBrowser(browser: WebBrowser, parentDisposable: Disposable): Promise<Client> {
    clients.entries.firstOrNull { it.value.family == browser.family }?.let { return resolvedPromise(it.key) }
    val promise = Promise<Client>()
    waiting.add(browser to promise)
    Disposer.register(parentDisposable) { waiting.removeIf { it.second === promise } }
    return promise
  }

  /**
   * Waiting promises for the same browser family get this client, but no listener is told of the
   * connection; only disconnections reach listeners here.
   */
  fun clientConnected(client: Client, browser: WebBrowser) {
    clients[client] = browser
    for (entry in waiting.filter { it.first.family == browser.family }) {
      waiting.remove(entry)
      entry.second.setResult(client)
    }
  }

  fun clientDisconnected(client: Client) {
    clients.remove(client)
    listeners.forEach { it.disconnected(client) }
  }

  @JvmStatic
  fun getInstance() = this
}
