// Stand-in for the host IDE's JavaScript debugger settings.
package com.intellij.javascript.debugger.settings

object JavaScriptDebuggerSettings {
  @Volatile var isCaptureAsyncStackTraces = false

  @JvmStatic
  fun getInstance() = this
}
