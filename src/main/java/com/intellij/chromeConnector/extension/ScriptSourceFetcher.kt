/*
 * Runs as a Runnable that downloads the script at originalUrl, with request settings added by
 * DefaultRemoteContentProvider, and answers the given channel and request with it. The whole body
 * is read into memory and decoded as UTF-8. A sourceURL comment is appended, and the result is
 * sent as a 200 response marked no-cache. The origin's Content-Type and source-map headers are
 * copied onto it. An IOException is logged and answered with 502 Bad Gateway.
 */
package com.intellij.chromeConnector.extension

import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.util.io.BufferExposingByteArrayOutputStream
import com.intellij.openapi.util.text.StringUtil
import com.intellij.openapi.vfs.CharsetToolkit
import com.intellij.openapi.vfs.impl.http.DefaultRemoteContentProvider
import com.intellij.util.ObjectUtils
import com.intellij.util.UriUtil
import com.intellij.util.Urls
import com.intellij.util.io.HttpRequests
import com.intellij.util.net.NetUtils
import io.netty.buffer.ByteBufAllocator
import io.netty.buffer.ByteBufUtil
import io.netty.channel.Channel
import io.netty.handler.codec.http.DefaultFullHttpResponse
import io.netty.handler.codec.http.FullHttpRequest
import io.netty.handler.codec.http.HttpHeaderNames
import io.netty.handler.codec.http.HttpResponseStatus
import io.netty.handler.codec.http.HttpVersion
import io.netty.util.CharsetUtil
import java.io.IOException
import java.nio.CharBuffer
import org.jetbrains.io.Responses
import org.jetbrains.rpc.LOG

/**
 * Downloads the script and sends it back with a sourceURL comment appended.
 */
internal class ScriptSourceFetcher(private val originalUrl: String, private val channel: Channel, private val inRequest: FullHttpRequest) : Runnable {
  override fun run() {
    try {
      DefaultRemoteContentProvider.addRequestTuner(Urls.newFromEncoded(originalUrl), HttpRequests.request(originalUrl)).connect(HttpRequests.RequestProcessor {
        val connection = it.connection
        val contentLength = connection.contentLength
        // A positive Content-Length sizes the buffer exactly; when the length is unknown or zero,
        // it starts at 16384 bytes and grows as needed.
        val out = BufferExposingByteArrayOutputStream(if (contentLength > 0) contentLength else 16384)

        NetUtils.copyStreamContent(null as? ProgressIndicator, it.inputStream, out, contentLength)

        // The body is always decoded as UTF-8, whatever charset the origin's Content-Type names.
        // The sourceURL uses originalUrl with its parameters trimmed.
        val content = String(out.internalBuffer, 0, out.size(), CharsetToolkit.UTF8_CHARSET) + "\n//# sourceURL=" + UriUtil.trimParameters(originalUrl)
        val response = DefaultFullHttpResponse(HttpVersion.HTTP_1_1, HttpResponseStatus.OK, ByteBufUtil.encodeString(ByteBufAllocator.DEFAULT, CharBuffer.wrap(content), CharsetUtil.UTF_8))
        Responses.addNoCache(response)
        // Content-Type is set only when the origin sent one; otherwise the response carries none.
        connection.getHeaderField("Content-Type")?.let { response.headers().set(HttpHeaderNames.CONTENT_TYPE, it) }

        // X-SourceMap wins when both are present; if neither is sent the value is null, which
        // isEmpty treats as empty, so no source-map headers are added.
        val sourceMap = ObjectUtils.chooseNotNull(connection.getHeaderField("X-SourceMap"), connection.getHeaderField("SourceMap"))
        if (!StringUtil.isEmpty(sourceMap)) {
          // Both header names get the same value, whichever one the origin used.
          response.headers().set("X-SourceMap", sourceMap)
          response.headers().set("SourceMap", sourceMap)
        }
        Responses.send(response, channel, inRequest)
      })
    }
    catch (e: IOException) {
      LOG.error(e)
      // The 502 has no body, so the requester still gets an answer when the download fails.
      Responses.send(DefaultFullHttpResponse(HttpVersion.HTTP_1_1, HttpResponseStatus.BAD_GATEWAY), channel, inRequest)
    }
  }
}
