// Stand-in for the host IDE's HTTP client: a real GET through HttpURLConnection.
package com.intellij.util.io

import java.io.InputStream
import java.net.URL
import java.net.URLConnection

object HttpRequests {
  fun interface RequestProcessor<T> {
    fun process(request: Request): T
  }

  class Request(val connection: URLConnection) {
    val inputStream: InputStream
      get() = connection.getInputStream()
  }

  class RequestBuilder(val url: String) {
    fun <T> connect(processor: RequestProcessor<T>): T {
      val connection = URL(url).openConnection()
      // No connect or read timeout, user agent or proxy setting is applied here, while the IDE's
      // request builder sets defaults for these.
      return connection.getInputStream().use { processor.process(Request(connection)) }
    }
  }

  @JvmStatic
  fun request(url: String) = RequestBuilder(url)
}

object URLUtil {
  @JvmStatic
  fun isDataUri(value: String): Boolean = value.startsWith("data:")
}
