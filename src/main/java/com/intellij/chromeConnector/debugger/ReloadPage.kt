package com.intellij.chromeConnector.debugger

import com.google.gson.Gson
import com.intellij.util.Consumer
import org.jetbrains.wip.WipCommandProcessor
import org.jetbrains.wip.protocol.page.Reload
import org.jetbrains.wip.protocol.runtime.EvaluateResult

/**
 * Reloads the page with the scroll position and URL evaluated before; the position is restored only
 * when the reloaded page is at the same URL.
 */
class ReloadPageDone(private val commandProcessor: WipCommandProcessor) : Consumer<EvaluateResult> {
  override fun consume(t: EvaluateResult?) {
    // gson returns a page object as a map. A missing or non-object value leads to a plain reload.
    val position = t?.result()?.value as? Map<*, *>
    val url = position?.get("url") as? String
    if (url == null) {
      commandProcessor.send(Reload())
      return
    }
    // The URL is written as a JSON string, so its quotes and backslashes are escaped inside the
    // script. x and y are Doubles, e.g. scrollTo(0.0, 120.0).
    commandProcessor.send(Reload(scriptToEvaluateOnLoad = "if (document.URL === ${Gson().toJson(url)}) " +
                                                          "window.addEventListener('load', function() { window.scrollTo(${position["x"]}, ${position["y"]}) })"))
  }
}

class ReloadPageRejected(private val commandProcessor: WipCommandProcessor) : Consumer<Throwable> {
  override fun consume(t: Throwable?) {
    // When the evaluation fails, the page is reloaded without restoring its position.
    commandProcessor.send(Reload())
  }
}
