// Stand-in for the host IDE's JavaScript debugger settings.
package com.intellij.javascript.debugger.settings

class JavaScriptDebuggerSettings {
  @Volatile var isCaptureAsyncStackTraces = false

  companion object {
    private val instance = JavaScriptDebuggerSettings()

    @JvmStatic
    fun getInstance() = instance
  }
}
