// Stand-in for the host IDE's JavaScript debugger: message bundle and the local file finder.
package com.intellij.javascript.debugger

import com.intellij.javascript.debugger.impl.DebuggableFileFinder
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.util.Url
import java.io.File
import java.text.MessageFormat
import java.util.ResourceBundle

object JSDebuggerBundle {
  @JvmStatic
  fun message(key: String, vararg params: Any): String = MessageFormat.format(ResourceBundle.getBundle("messages.JSDebuggerBundle").getString(key), *params)
}

open class LocalFileSystemFileFinder(useRelativePaths: Boolean) : DebuggableFileFinder {
  override fun findFile(url: Url): VirtualFile? = File(url.path).takeIf { url.isInLocalFileSystem && it.exists() }?.let { VirtualFile(it) }
}
