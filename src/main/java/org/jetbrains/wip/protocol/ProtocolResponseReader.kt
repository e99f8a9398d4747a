/*
 * Turns protocol JSON into the result and event objects the WIP code uses. Each reader first
 * parses the whole value into plain maps, then picks fields and casts them, so a missing required
 * field or a field of the wrong type fails with a cast error. Only Runtime.evaluate keeps its
 * result; every other method's result is skipped and read as null.
 */
package org.jetbrains.wip.protocol

import com.google.gson.Gson
import org.jetbrains.io.JsonReaderEx
import org.jetbrains.jsonProtocol.ResultReader
import org.jetbrains.wip.protocol.console.ConsoleMessageValue
import org.jetbrains.wip.protocol.console.MessageAddedEventData
import org.jetbrains.wip.protocol.runtime.EvaluateResult
import org.jetbrains.wip.protocol.runtime.RemoteObjectValue
import org.jetbrains.wip.protocol.serviceworker.DebugOnStartUpdatedEventData
import org.jetbrains.wip.protocol.worker.WorkerCreatedEventData

/**
 * Values are read with gson's plain object adapter: objects become maps, arrays lists and numbers
 * doubles.
 */
class ProtocolResponseReader : ResultReader {
  private val valueAdapter = Gson().getAdapter(Any::class.java)

  override fun readResult(methodName: String, reader: JsonReaderEx): Any? {
    if (methodName == "Runtime.evaluate") {
      // For example, {"result":{"type":"object","value":{"x":0,"y":120}}} yields a value map
      // {x=0.0, y=120.0}. A response without "result" fails the cast.
      return Evaluated(RemoteObject(readObject(reader).objectField("result")["value"]))
    }
    // Consumes the unused result, so the reader is left past it.
    reader.skipValue()
    return null
  }

  fun readServiceWorkerDebugOnStartUpdatedEventData(reader: JsonReaderEx): DebugOnStartUpdatedEventData {
    // A missing or non-boolean debugOnStart fails the cast.
    return DebugOnStartUpdated(readObject(reader)["debugOnStart"] as Boolean)
  }

  fun readWorkerWorkerCreatedEventData(reader: JsonReaderEx): WorkerCreatedEventData {
    val data = readObject(reader)
    // workerId, url and inspectorConnected are all required.
    return WorkerCreated(data["workerId"] as String, data["url"] as String, data["inspectorConnected"] as Boolean)
  }

  fun readConsoleMessageAddedEventData(reader: JsonReaderEx): MessageAddedEventData {
    val m = readObject(reader).objectField("message")
    // Numbers arrive as doubles and are cut to Int, so a line of 12.0 becomes 12. Absent optional
    // fields stay null, while level and text are required.
    return MessageAdded(ConsoleMessage((m["executionContextId"] as Double?)?.toInt(), (m["line"] as Double?)?.toInt(), (m["column"] as Double?)?.toInt(),
                                       m["url"] as String?, m["parameters"] as List<*>?, m["networkRequestId"] as String?,
                                       m["level"] as String, m["text"] as String))
  }

  @Suppress("UNCHECKED_CAST")
  private fun readObject(reader: JsonReaderEx) = valueAdapter.read(reader) as Map<String, Any?>

  @Suppress("UNCHECKED_CAST")
  private fun Map<String, Any?>.objectField(name: String) = get(name) as Map<String, Any?>
}

private data class DebugOnStartUpdated(override val debugOnStart: Boolean) : DebugOnStartUpdatedEventData

private data class WorkerCreated(private val workerId: String, private val url: String, private val inspectorConnected: Boolean) : WorkerCreatedEventData {
  override fun workerId() = workerId

  override fun url() = url

  override fun getInspectorConnected() = inspectorConnected
}

private data class ConsoleMessage(override val executionContextId: Int?, override val line: Int?, override val column: Int?, override val url: String?,
                                  override val parameters: List<*>?, override val networkRequestId: String?,
                                  private val level: String, private val text: String) : ConsoleMessageValue {
  override fun level() = level

  override fun text() = text
}

private data class MessageAdded(private val message: ConsoleMessageValue) : MessageAddedEventData {
  override fun message() = message
}

private data class RemoteObject(override val value: Any?) : RemoteObjectValue

private data class Evaluated(private val result: RemoteObjectValue) : EvaluateResult {
  override fun result() = result
}
