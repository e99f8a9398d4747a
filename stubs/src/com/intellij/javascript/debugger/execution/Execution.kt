// Stand-in for the host IDE's JavaScript debug configuration type and remote file finder.
package com.intellij.javascript.debugger.execution

import com.intellij.icons.AllIcons
import com.intellij.javascript.debugger.impl.DebuggableFileFinder

class JavascriptDebugConfigurationType {
  val icon = AllIcons.Xml.Browsers.Chromium16

  companion object {
    private val instance = JavascriptDebugConfigurationType()

    @JvmStatic
    fun getTypeInstance() = instance
  }
}

class RemoteDebuggingFileFinder(private val fileFinder: DebuggableFileFinder) : DebuggableFileFinder by fileFinder
