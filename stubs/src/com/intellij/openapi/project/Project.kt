// Stand-in for the host IDE's project.
package com.intellij.openapi.project

class Project(val name: String) {
  init {
    ProjectManager.getInstance().openProjects.add(this)
  }
}

class ProjectManager {
  val openProjects = java.util.concurrent.CopyOnWriteArrayList<Project>()

  companion object {
    private val instance = ProjectManager()

    @JvmStatic
    fun getInstance() = instance
  }
}
