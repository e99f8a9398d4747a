package org.jetbrains.wip.protocol.network

import org.jetbrains.wip.protocol.WipRequest

/**
 * Writes each entry as a header name and value under "headers", in map order; an empty map gives
 * an empty object.
 */
fun SetExtraHTTPHeaders(headers: Map<String, String>): WipRequest<Unit> {
  val _request = WipRequest<Unit>("Network.setExtraHTTPHeaders")
  _request.beginArguments()
  _request.writer.name("headers").beginObject()
  for ((name, value) in headers) {
    _request.writer.name(name).value(value)
  }
  _request.writer.endObject()
  return _request
}
