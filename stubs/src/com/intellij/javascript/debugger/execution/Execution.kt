// Stand-in for the host IDE's JavaScript debug configuration type and remote file finder.
package com.intellij.javascript.debugger.execution

import com.intellij.icons.AllIcons
import com.intellij.javascript.debugger.impl.DebuggableFileFinder

object JavascriptDebugConfigurationType {
  val icon = AllIcons.Xml.Browsers.Chromium16

  @JvmStatic
  fun getTypeInstance() = this
}

/**
 * Only delegates here; IntelliJ also applies remote URL mappings.
 */
class RemoteDebuggingFileFinder(private val fileFinder: DebuggableFileFinder) : DebuggableFileFinder by fileFinder
