// Stand-in for the host IDE's disposables, projects, application and settings.
package com.intellij.openapi

fun interface Disposable {
  fun dispose()
}
