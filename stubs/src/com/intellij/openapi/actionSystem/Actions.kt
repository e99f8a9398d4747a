// Stand-in for the host IDE's actions, action groups and action events.
package com.intellij.openapi.actionSystem

import javax.swing.Icon

open class AnAction(val text: String? = null, val description: String? = null, val icon: Icon? = null) {
  open fun actionPerformed(e: AnActionEvent) {
  }
}

class DataKey<T>(val name: String)

class AnActionEvent(private val data: Map<DataKey<*>, Any?>) {
  @Suppress("UNCHECKED_CAST")
  fun <T> getData(key: DataKey<T>): T? = data[key] as T?
}

enum class Anchor { BEFORE }

class Constraints(val anchor: Anchor, val relativeToActionId: String)

/** Actions are matched to a constraint's action id by their text. */
open class DefaultActionGroup(vararg actions: AnAction) {
  val childActions = ArrayList(actions.asList())

  fun add(action: AnAction) {
    childActions.add(action)
  }

  fun add(action: AnAction, constraints: Constraints) {
    val index = childActions.indexOfFirst { it.text == constraints.relativeToActionId }
    if (index == -1) {
      add(action)
    }
    else {
      childActions.add(index, action)
    }
  }
}
