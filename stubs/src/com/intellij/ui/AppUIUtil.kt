// Stand-in for the host IDE's UI helpers: no event dispatch thread here, so the runnable runs at once.
package com.intellij.ui

object AppUIUtil {
  @JvmStatic
  fun invokeOnEdt(runnable: Runnable) {
    runnable.run()
  }
}
