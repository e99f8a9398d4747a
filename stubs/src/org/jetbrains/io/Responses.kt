// Stand-in for the host IDE's HTTP response helpers.
package org.jetbrains.io

import io.netty.channel.Channel
import io.netty.channel.ChannelFutureListener
import io.netty.handler.codec.http.FullHttpResponse
import io.netty.handler.codec.http.HttpHeaderNames
import io.netty.handler.codec.http.HttpRequest
import io.netty.handler.codec.http.HttpUtil

object Responses {
  @JvmStatic
  fun addNoCache(response: FullHttpResponse) {
    response.headers().set(HttpHeaderNames.CACHE_CONTROL, "no-cache, no-store, must-revalidate")
    response.headers().set(HttpHeaderNames.PRAGMA, "no-cache")
  }

  @JvmStatic
  fun send(response: FullHttpResponse, channel: Channel, request: HttpRequest?) {
    HttpUtil.setContentLength(response, response.content().readableBytes().toLong())
    val future = channel.writeAndFlush(response)
    if (request == null || !HttpUtil.isKeepAlive(request)) {
      future.addListener(ChannelFutureListener.CLOSE)
    }
  }
}
