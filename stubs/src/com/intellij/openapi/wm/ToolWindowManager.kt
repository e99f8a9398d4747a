// Stand-in for the host IDE's tool windows: balloons are recorded and printed.
package com.intellij.openapi.wm

import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.MessageType
import java.util.concurrent.CopyOnWriteArrayList
import javax.swing.Icon
import javax.swing.event.HyperlinkListener

object ToolWindowId {
  const val DEBUG = "Debug"
}

class ToolWindowManager {
  val balloons = CopyOnWriteArrayList<Pair<MessageType, String>>()

  fun notifyByBalloon(toolWindowId: String, type: MessageType, htmlBody: String, icon: Icon?, listener: HyperlinkListener?) {
    balloons.add(type to htmlBody)
    println("[balloon $toolWindowId $type] $htmlBody")
  }

  companion object {
    private val managers = HashMap<Project, ToolWindowManager>()

    @JvmStatic
    fun getInstance(project: Project): ToolWindowManager = synchronized(managers) { managers.getOrPut(project) { ToolWindowManager() } }
  }
}
