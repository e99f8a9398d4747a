// Stand-in for the host IDE's browsers: families, configured browsers and the launcher.
package com.intellij.ide.browsers

import com.intellij.openapi.project.Project

enum class BrowserFamily { CHROME, FIREFOX }

class WebBrowser(val name: String, val family: BrowserFamily)

class WebBrowserManager {
  val browsers = listOf(WebBrowser("Chrome", BrowserFamily.CHROME), WebBrowser("Firefox", BrowserFamily.FIREFOX))

  fun getFirstBrowser(family: BrowserFamily): WebBrowser = browsers.first { it.family == family }

  companion object {
    private val instance = WebBrowserManager()

    @JvmStatic
    fun getInstance() = instance
  }
}

/** Opening a page in a browser: recorded and printed, no browser is started. */
class BrowserLauncher {
  val opened = java.util.concurrent.CopyOnWriteArrayList<Pair<String, WebBrowser?>>()

  fun browse(url: String, browser: WebBrowser?, project: Project?) {
    opened.add(url to browser)
    println("[browser ${browser?.name}] open $url")
  }

  companion object {
    private val instance = BrowserLauncher()

    @JvmStatic
    fun getInstance() = instance
  }
}
