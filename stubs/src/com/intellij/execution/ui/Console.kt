// Stand-in for the host IDE's console view and run tab descriptor.
package com.intellij.execution.ui

import com.intellij.execution.filters.Filter

class RunContentDescriptor(val displayName: String)

class ConsoleView {
  val filters = ArrayList<Filter>()

  fun addMessageFilter(filter: Filter) {
    filters.add(filter)
  }
}
