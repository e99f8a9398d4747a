// Stand-in for the host IDE's Node.js console filter.
package com.intellij.javascript.nodejs

import com.intellij.execution.filters.Filter
import com.intellij.openapi.project.Project

class NodeConsoleAdditionalFilter(val project: Project) : Filter
