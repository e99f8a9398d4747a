// Stand-in for the host IDE's project window helpers.
package com.intellij.ide.impl

import com.intellij.openapi.project.Project

object ProjectUtil {
  @JvmStatic
  fun focusProjectWindow(project: Project, executeIfAppInactive: Boolean) {
  }
}
