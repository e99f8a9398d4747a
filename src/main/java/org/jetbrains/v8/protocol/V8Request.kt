/*
 * Builds V8 debugger protocol requests. Each one starts with type "request" and the command name,
 * puts its parameters under "arguments", and adds its sequence number as "seq" when serialized.
 */
package org.jetbrains.v8.protocol

import org.jetbrains.jsonProtocol.OutMessage
import org.jetbrains.jsonProtocol.Request

const val MAX_STRING_LENGTH = 10000

open class V8Request<RESULT>(override val methodName: String) : OutMessage("arguments"), Request<RESULT> {
  init {
    writer.name("type").value("request")
    writer.name("command").value(methodName)
  }

  override fun toJson(id: Int): String = finish("seq", id)

  /**
   * A null array writes nothing. Otherwise each int is written as a long; for example,
   * writeSingletonIntArray("ids", 5) writes "ids":[5] under arguments.
   */
  fun writeIntArray(name: String, value: IntArray?) {
    if (value != null) {
      beginArguments()
      writer.name(name).beginArray()
      for (v in value) {
        writer.value(v.toLong())
      }
      writer.endArray()
    }
  }

  fun writeSingletonIntArray(name: String, value: Int) {
    writeIntArray(name, intArrayOf(value))
  }
}
