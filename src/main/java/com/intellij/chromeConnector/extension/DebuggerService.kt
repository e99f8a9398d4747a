/*
 * One shared object answers both the browser extension's JSON-RPC calls in the Debugger domain and
 * the built-in server's script-source requests. Tab VMs are registered by client and tab id. The
 * calls "message" and "detached" are routed to the VM under that key, and "inspect" schedules an
 * InspectTask on the UI thread. Script-source requests are taken on the calling thread and
 * answered on a pooled thread by ScriptSourceFetcher.
 */
package com.intellij.chromeConnector.extension

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.util.Disposer
import com.intellij.util.Urls
import io.netty.channel.Channel
import io.netty.handler.codec.http.FullHttpRequest
import io.netty.handler.codec.http.QueryStringDecoder
import java.util.concurrent.ConcurrentHashMap
import org.jetbrains.ide.HttpRequestHandler
import org.jetbrains.io.jsonRpc.Client
import org.jetbrains.io.jsonRpc.JsonRpcDomain

/**
 * DebuggerDomain and ScriptSourceRequestHandler both delegate to this single instance, so they
 * share one VM map.
 */
internal val debuggerService = DebuggerService()

/**
 * The browser extension's calls about its tabs, and the built-in server's requests for script sources
 * (`/jsdebugger/scriptSource?url=...`).
 */
internal class DebuggerService : JsonRpcDomain, HttpRequestHandler {
  private val vms = ConcurrentHashMap<Pair<Client, Int>, JbWipVm>()

  override val domainName = "Debugger"

  // A second registration under the same key replaces the first. On disposal the entry is removed
  // only while it still maps to that VM, so disposing a replaced VM leaves its successor in place.
  fun registerConnection(client: Client, tabId: Int, vm: JbWipVm) {
    val key = client to tabId
    vms[key] = vm
    Disposer.register(vm) { vms.remove(key, vm) }
  }

  // Unknown commands are ignored, and a message or detach for an unregistered tab is dropped.
  // "inspect" opens in the last open project.
  override fun call(client: Client, command: String, params: List<Any?>) {
    when (command) {
      "inspect" -> ApplicationManager.getApplication().invokeLater(InspectTask(ProjectManager.getInstance().openProjects.last(), Urls.newFromEncoded(params[0] as String), client, params[1] as Int))
      "message" -> vms[client to params[0]]?.commandProcessor?.processIncomingJson(params[1] as String)
      "detached" -> vms[client to params[0]]?.connection?.externallyDetached()
    }
  }

  override fun process(urlDecoder: QueryStringDecoder, request: FullHttpRequest, channel: Channel): Boolean {
    val url = urlDecoder.parameters()["url"]?.firstOrNull()
    // Any other path, or a request without url, returns false so other handlers can take it.
    if (urlDecoder.path() != "/jsdebugger/scriptSource" || url == null) {
      return false
    }
    // Returns true at once; the fetcher writes the response later.
    ApplicationManager.getApplication().executeOnPooledThread(ScriptSourceFetcher(url, channel, request))
    return true
  }
}

/**
 * The host creates these from META-INF/services, as it creates a plug-in's extensions.
 */
class DebuggerDomain : JsonRpcDomain by debuggerService

class ScriptSourceRequestHandler : HttpRequestHandler by debuggerService
