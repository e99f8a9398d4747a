// Stand-in for the host IDE's built-in web server: its port, and its handling of HTTP requests by the plug-ins' handlers.
package org.jetbrains.ide

import io.netty.channel.Channel
import io.netty.handler.codec.http.FullHttpRequest
import io.netty.handler.codec.http.QueryStringDecoder
import java.util.ServiceLoader

interface HttpRequestHandler {
  fun process(urlDecoder: QueryStringDecoder, request: FullHttpRequest, channel: Channel): Boolean
}

object BuiltInServerManager {
  val port = Integer.getInteger("builtInServer.port", 63342)
  private val handlers by lazy { ServiceLoader.load(HttpRequestHandler::class.java, HttpRequestHandler::class.java.classLoader).toList() }

  fun handle(request: FullHttpRequest, channel: Channel): Boolean {
    val urlDecoder = QueryStringDecoder(request.uri())
    return handlers.any { it.process(urlDecoder, request, channel) }
  }

  @JvmStatic
  fun getInstance() = this
}
