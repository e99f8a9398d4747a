// Stand-in for the host IDE's network helpers.
package com.intellij.util.net

import com.intellij.openapi.progress.ProgressIndicator
import java.io.InputStream
import java.io.OutputStream

object NetUtils {
  /**
   * The indicator and expected length are ignored here, so no progress is reported, unlike the
   * IDE's version.
   */
  @JvmStatic
  fun copyStreamContent(indicator: ProgressIndicator?, inputStream: InputStream, outputStream: OutputStream, expectedLength: Int): Int = inputStream.copyTo(outputStream).toInt()
}
