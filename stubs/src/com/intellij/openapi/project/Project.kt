// Stand-in for the host IDE's project.
package com.intellij.openapi.project

class Project(val name: String) {
  init {
    ProjectManager.getInstance().openProjects.add(this)
  }
}

object ProjectManager {
  val openProjects = java.util.concurrent.CopyOnWriteArrayList<Project>()

  @JvmStatic
  fun getInstance() = this
}
