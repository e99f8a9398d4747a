// Stand-in for the host IDE's remote content provider: it leaves requests as they are.
package com.intellij.openapi.vfs.impl.http

import com.intellij.util.Url
import com.intellij.util.io.HttpRequests

object DefaultRemoteContentProvider {
  @JvmStatic
  fun addRequestTuner(url: Url, requestBuilder: HttpRequests.RequestBuilder): HttpRequests.RequestBuilder = requestBuilder
}
