// Stand-in for the host IDE's virtual file system, over java.io.File.
package com.intellij.openapi.vfs

import java.io.File
import java.nio.charset.Charset

class VirtualFile(val file: File) {
  val name: String
    get() = file.name

  val path: String
    get() = file.path.replace('\\', '/')

  /**
   * At a root this throws; the IDE's VirtualFile gives null.
   */
  val parent: VirtualFile
    get() = VirtualFile(file.absoluteFile.parentFile)

  val timeStamp: Long
    get() = file.lastModified()

  fun findChild(name: String): VirtualFile? = File(file, name).takeIf { it.exists() }?.let { VirtualFile(it) }
}

object VirtualFileManager {
  @JvmStatic
  fun extractPath(url: String): String = url.substringAfter("://")
}

object CharsetToolkit {
  @JvmField
  val UTF8_CHARSET: Charset = Charsets.UTF_8
}
