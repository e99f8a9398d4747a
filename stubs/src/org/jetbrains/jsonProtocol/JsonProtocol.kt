// Stand-in for the host IDE's JSON protocol support: the message writer that requests build on, and event types.
package org.jetbrains.jsonProtocol

import com.google.gson.stream.JsonWriter
import org.jetbrains.io.JsonReaderEx
import java.io.StringWriter

/** A request that a command processor numbers and sends. */
interface Request<RESULT> {
  val methodName: String

  fun toJson(id: Int): String
}

interface ResultReader {
  fun readResult(methodName: String, reader: JsonReaderEx): Any?
}

/**
 * A JSON object being written; the arguments go into a nested object under [argumentsName], opened
 * by the first argument written.
 */
abstract class OutMessage(private val argumentsName: String) {
  private val buffer = StringWriter()
  val writer = JsonWriter(buffer)
  private var argumentsOpened = false

  init {
    writer.beginObject()
  }

  fun beginArguments() {
    if (!argumentsOpened) {
      argumentsOpened = true
      writer.name(argumentsName).beginObject()
    }
  }

  protected fun finish(idName: String, id: Int): String {
    if (argumentsOpened) {
      writer.endObject()
    }
    writer.name(idName).value(id.toLong())
    writer.endObject()
    return buffer.toString()
  }
}

fun OutMessage.writeInt(name: String, value: Int) {
  beginArguments()
  writer.name(name).value(value.toLong())
}

fun OutMessage.writeInt(name: String, value: Int, defaultValue: Int) {
  if (value != defaultValue) {
    writeInt(name, value)
  }
}

fun OutMessage.writeBoolean(name: String, value: Boolean) {
  beginArguments()
  writer.name(name).value(value)
}

fun OutMessage.writeBoolean(name: String, value: Boolean, defaultValue: Boolean) {
  if (value != defaultValue) {
    writeBoolean(name, value)
  }
}

fun OutMessage.writeString(name: String, value: CharSequence?) {
  beginArguments()
  writer.name(name).value(value?.toString())
}

fun OutMessage.writeString(name: String, value: CharSequence?, defaultValue: CharSequence?) {
  if (value?.toString() != defaultValue?.toString()) {
    writeString(name, value)
  }
}

abstract class EventType<T, R>(val methodName: String) {
  abstract fun read(protocolReader: R, reader: JsonReaderEx): T
}

class EventMap(private val protocolReader: Any) {
  private val handlers = HashMap<String, MutableList<(JsonReaderEx) -> Unit>>()

  @Suppress("UNCHECKED_CAST")
  fun <T> add(type: EventType<T, *>, handler: (T) -> Unit) {
    synchronized(handlers) {
      handlers.getOrPut(type.methodName) { ArrayList() }.add { handler((type as EventType<T, Any>).read(protocolReader, it)) }
    }
  }

  fun handleEvent(method: String, params: String) {
    val list = synchronized(handlers) { handlers[method]?.toList() } ?: return
    for (handler in list) {
      handler(JsonReaderEx(params))
    }
  }
}
