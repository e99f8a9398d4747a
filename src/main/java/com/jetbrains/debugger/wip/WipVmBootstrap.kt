/*
 * Turns on the page, network, console and worker domains, then sends a token header for every
 * request, then navigates to the URL.
 */
package com.jetbrains.debugger.wip

import com.intellij.chromeConnector.extension.JbWipVm
import com.intellij.util.Url
import org.jetbrains.builtInWebServer.TOKEN_HEADER_NAME
import org.jetbrains.builtInWebServer.acquireToken
import org.jetbrains.concurrency.Promise
import org.jetbrains.concurrency.resolvedPromise
import org.jetbrains.wip.WipVm
import org.jetbrains.wip.protocol.network.SetExtraHTTPHeaders
import org.jetbrains.wip.protocol.page.Navigate

/**
 * Prepares a WIP VM for debugging.
 */
class WipVmBootstrap(private val vm: WipVm) {
  /**
   * Enable required VM features and sets initial page URL.
   */
  fun init(url: Url): Promise<*> {
    vm.enablePage()
    vm.enableNetwork()
    vm.enableConsole()
    vm.enableWorkers()

    // Navigation is chained after the header command, so it starts once the token header command
    // settles.
    return vm.commandProcessor.send(SetExtraHTTPHeaders(mapOf(TOKEN_HEADER_NAME to acquireToken()))).thenAsync {
      @Suppress("UNCHECKED_CAST")
      (if (vm is JbWipVm) {
        vm.remoteDebugger.navigate(url.toExternalForm())
        resolvedPromise()
      }
      else {
        vm.commandProcessor.send(Navigate(url.toExternalForm()))
      }) as Promise<Any?>
    }
  }
}
