/*
 * Base for WIP requests. It writes the method name first, puts parameters under "params", and adds
 * the id as "id" when serialized.
 */
package org.jetbrains.wip.protocol

import org.jetbrains.jsonProtocol.OutMessage
import org.jetbrains.jsonProtocol.Request

open class WipRequest<RESULT>(override val methodName: String) : OutMessage("params"), Request<RESULT> {
  init {
    writer.name("method").value(methodName)
  }

  override fun toJson(id: Int): String = finish("id", id)
}
