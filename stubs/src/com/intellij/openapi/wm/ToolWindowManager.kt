// Stand-in for the host IDE's tool windows.
package com.intellij.openapi.wm

import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.MessageType
import javax.swing.Icon
import javax.swing.event.HyperlinkListener

object ToolWindowId {
  const val DEBUG = "Debug"
}

object ToolWindowManager {
  /**
   * Only prints; the IDE shows a balloon.
   */
  fun notifyByBalloon(toolWindowId: String, type: MessageType, htmlBody: String, icon: Icon?, listener: HyperlinkListener?) {
    println("[balloon $toolWindowId $type] $htmlBody")
  }

  @JvmStatic
  fun getInstance(project: Project) = this
}
