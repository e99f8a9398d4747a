package com.intellij.chromeConnector

import com.intellij.ide.browsers.BrowserLauncher
import com.intellij.ide.browsers.WebBrowser
import com.intellij.openapi.project.Project
import javax.swing.event.HyperlinkEvent
import javax.swing.event.HyperlinkListener

object ChromeExtensionUtil {
  /**
   * Opens a link clicked in a connection message or balloon in the browser that is waited for.
   */
  class ExtLinkListener(private val browser: WebBrowser, private val project: Project) : HyperlinkListener {
    /**
     * Only a click (ACTIVATED) opens the link; entering or leaving a link does nothing.
     */
    override fun hyperlinkUpdate(e: HyperlinkEvent) {
      if (e.eventType == HyperlinkEvent.EventType.ACTIVATED) {
        // The link target is the event's description, passed on to the browser as it is.
        BrowserLauncher.getInstance().browse(e.description, browser, project)
      }
    }
  }
}
