// Stand-in for the host IDE's browsers: families, configured browsers and the launcher.
package com.intellij.ide.browsers

import com.intellij.openapi.project.Project

enum class BrowserFamily { CHROME }

class WebBrowser(val name: String, val family: BrowserFamily)

object WebBrowserManager {
  private val browsers = listOf(WebBrowser("Chrome", BrowserFamily.CHROME))

  fun getFirstBrowser(family: BrowserFamily): WebBrowser = browsers.first { it.family == family }

  @JvmStatic
  fun getInstance() = this
}

object BrowserLauncher {
  /**
   * Only prints the URL; the IDE opens it in a browser.
   */
  fun browse(url: String, browser: WebBrowser?, project: Project?) {
    println("[browser ${browser?.name}] open $url")
  }

  @JvmStatic
  fun getInstance() = this
}
