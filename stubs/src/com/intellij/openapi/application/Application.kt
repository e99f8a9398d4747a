// Stand-in for the host IDE's application: no event dispatch thread here, so "later" runs at once.
package com.intellij.openapi.application

import java.util.concurrent.Executors
import java.util.concurrent.Future

enum class ModalityState { NON_MODAL }

class Application {
  private val pool = Executors.newCachedThreadPool { Thread(it, "Pooled").apply { isDaemon = true } }

  fun invokeLater(runnable: Runnable) {
    runnable.run()
  }

  fun executeOnPooledThread(runnable: Runnable): Future<*> = pool.submit(runnable)
}

object ApplicationManager {
  private val application = Application()

  @JvmStatic
  fun getApplication() = application
}

object PathManager {
  @JvmStatic
  fun getPreInstalledPluginsPath(): String = System.getProperty("idea.preinstalled.plugins.path", "plugins")
}
