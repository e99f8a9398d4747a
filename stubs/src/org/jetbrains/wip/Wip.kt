// Stand-in for the host IDE's WIP (DevTools protocol) backend: the VM, its command processor, network manager and suspend contexts.
package org.jetbrains.wip

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.intellij.util.Url
import io.netty.buffer.ByteBuf
import io.netty.buffer.Unpooled
import org.jetbrains.concurrency.Promise
import org.jetbrains.debugger.CallFrame
import org.jetbrains.debugger.DebugEventListener
import org.jetbrains.debugger.SuspendContextBase
import org.jetbrains.debugger.SuspendContextManagerBase
import org.jetbrains.debugger.Vm
import org.jetbrains.io.JsonReaderEx
import org.jetbrains.jsonProtocol.EventMap
import org.jetbrains.jsonProtocol.Request
import org.jetbrains.jsonProtocol.ResultReader
import java.io.IOException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

class WipSuspendContext(val workerId: String?, topFrame: CallFrame?) : SuspendContextBase(topFrame)

class WipSuspendContextManager : SuspendContextManagerBase()

class NetworkRequest(val url: String, val method: String)

class WipNetworkManager {
  private val requests = ConcurrentHashMap<String, NetworkRequest>()

  fun getRequest(id: String?): NetworkRequest? = if (id == null) null else requests[id]

  internal fun requestWillBeSent(params: JsonObject) {
    val request = params.getAsJsonObject("request")
    requests[params.get("requestId").asString] = NetworkRequest(request.get("url").asString, request.get("method").asString)
  }
}

class WipCommandProcessor(private val resultReader: ResultReader, private val networkManager: WipNetworkManager, private val write: (ByteBuf) -> Boolean) {
  val eventMap = EventMap(resultReader)
  private val lastId = AtomicInteger()
  private val pending = ConcurrentHashMap<Int, Pair<String, Promise<Any?>>>()

  fun <RESULT> send(request: Request<RESULT>): Promise<RESULT> {
    val id = lastId.incrementAndGet()
    val promise = Promise<RESULT>()
    @Suppress("UNCHECKED_CAST")
    pending[id] = request.methodName to promise as Promise<Any?>
    if (!write(Unpooled.copiedBuffer(request.toJson(id), Charsets.UTF_8))) {
      pending.remove(id)
      promise.setError(IOException("Cannot send ${request.methodName}"))
    }
    return promise
  }

  fun processIncomingJson(text: CharSequence) {
    val message = JsonParser.parseString(text.toString()).asJsonObject
    val id = message.get("id")
    if (id == null) {
      val method = message.get("method").asString
      val params = message.getAsJsonObject("params") ?: JsonObject()
      if (method == "Network.requestWillBeSent") {
        networkManager.requestWillBeSent(params)
      }
      eventMap.handleEvent(method, params.toString())
      return
    }

    val (method, promise) = pending.remove(id.asInt) ?: return
    val error = message.getAsJsonObject("error")
    if (error != null) {
      promise.setError(IOException("$method: ${error.get("message")?.asString}"))
    }
    else {
      promise.setResult(message.get("result")?.let { resultReader.readResult(method, JsonReaderEx(it.toString())) } ?: Unit)
    }
  }
}

abstract class WipVm(val debugListener: DebugEventListener, protocolReader: ResultReader) : Vm() {
  val networkManager = WipNetworkManager()
  val commandProcessor = WipCommandProcessor(protocolReader, networkManager) { write(it) }
  override val suspendContextManager = WipSuspendContextManager()
  @Volatile var currentUrl: Url? = null

  protected abstract fun write(message: ByteBuf): Boolean

  fun enableDebugger() = enable("Debugger")

  fun enablePage() = enable("Page")

  fun enableNetwork() = enable("Network")

  fun enableConsole() = enable("Console")

  fun enableWorkers() = enable("Worker")

  private fun enable(domain: String) = commandProcessor.send(object : Request<Unit> {
    override val methodName = "$domain.enable"

    override fun toJson(id: Int) = "{\"id\":$id,\"method\":\"$methodName\"}"
  })
}
