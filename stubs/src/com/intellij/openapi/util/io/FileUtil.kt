// Stand-in for the host IDE's file and stream helpers.
package com.intellij.openapi.util.io

import java.io.ByteArrayOutputStream
import java.io.File
import java.nio.file.Paths

object FileUtil {
  @JvmStatic
  fun toSystemDependentName(path: String): String = path.replace('/', File.separatorChar)

  /**
   * Unlike the IDE's string-only version, Paths.get can throw here.
   */
  @JvmStatic
  fun toCanonicalPath(path: String, separator: Char): String = Paths.get(path).normalize().toString().replace(File.separatorChar, separator)
}

class BufferExposingByteArrayOutputStream(size: Int) : ByteArrayOutputStream(size) {
  val internalBuffer: ByteArray
    get() = buf
}
