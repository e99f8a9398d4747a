// Stand-in for the host IDE's URLs: a scheme, an authority, a path and parameters.
package com.intellij.util

import com.intellij.openapi.vfs.VirtualFile
import java.net.URLDecoder

data class Url(val scheme: String?, val authority: String?, val path: String, val parameters: String? = null) {
  val isInLocalFileSystem: Boolean
    get() = scheme == "file"

  fun toExternalForm(): String = when {
    scheme == null -> path
    authority == null -> "$scheme:$path"
    else -> "$scheme://$authority$path"
  } + (parameters ?: "")

  fun toDecodedForm(): String = URLDecoder.decode(toExternalForm(), Charsets.UTF_8)

  fun trimParameters(): Url = copy(parameters = null)

  override fun toString() = toExternalForm()
}

object Urls {
  private val URL_PATTERN = Regex("^([a-zA-Z][\\w+.-]+):(?://([^/?#]*))?([^?#]*)(.*)$")

  @JvmStatic
  fun newFromEncoded(url: String): Url {
    val match = URL_PATTERN.find(url) ?: return Url(null, null, url.substringBefore('?'), url.substringAfter('?', "").ifEmpty { null }?.let { "?$it" })
    val (scheme, authority, path, parameters) = match.destructured
    return Url(scheme, if (url.startsWith("$scheme://")) authority else null, path, parameters.ifEmpty { null })
  }

  @JvmStatic
  fun newLocalFileUrl(path: String): Url = Url("file", "", path.replace('\\', '/'))

  @JvmStatic
  fun newLocalFileUrl(file: VirtualFile): Url = newLocalFileUrl(file.path)
}
