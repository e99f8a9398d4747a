// Stand-in for the host IDE's mapping of script URLs to files.
package com.intellij.javascript.debugger.impl

import com.intellij.openapi.vfs.VirtualFile
import com.intellij.util.Url

interface DebuggableFileFinder {
  fun findFile(url: Url): VirtualFile?
}
