// Stand-in for the host IDE's run configuration types and factories.
package com.intellij.execution.configurations

import com.intellij.openapi.project.Project
import javax.swing.Icon

interface RunProfile {
  val name: String
}

abstract class ConfigurationFactory(val type: ConfigurationTypeBase) {
  open fun isConfigurationSingletonByDefault() = false

  open fun canConfigurationBeSingleton() = true

  abstract fun createTemplateConfiguration(project: Project): RunProfile

  fun getName(): String = type.displayName
}

/**
 * Drops id, description and icon, which the IDE's class keeps.
 */
open class ConfigurationTypeBase(id: String, val displayName: String, description: String, icon: Icon?) {
  val configurationFactories = ArrayList<ConfigurationFactory>()

  fun addFactory(factory: ConfigurationFactory) {
    configurationFactories.add(factory)
  }
}
