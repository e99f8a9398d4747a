package com.intellij.chromeConnector.extension

import com.intellij.openapi.Disposable
import io.netty.buffer.ByteBuf
import org.jetbrains.debugger.DebugEventListener
import org.jetbrains.wip.WipVm
import org.jetbrains.wip.protocol.ProtocolResponseReader

/**
 * A browser tab's VM, driven through the browser extension; the tab's messages come in through
 * debuggerService.
 */
class JbWipVm(val connection: ExtBackedChromeConnection, debugListener: DebugEventListener, val remoteDebugger: RemoteDebugger)
  : WipVm(debugListener, ProtocolResponseReader()), Disposable {
  /**
   * Volatile so that a disconnect is seen by a later dispose, whatever thread that runs on.
   */
  @Volatile private var clientGone = false

  /**
   * Outgoing messages go through the extension's remote debugger, not a socket of this VM.
   */
  override fun write(message: ByteBuf): Boolean = remoteDebugger.write(message)

  fun clientDisconnected() {
    clientGone = true
  }

  /**
   * Once the client is gone, no detach is sent. A browser disconnect must send no detach message.
   */
  override fun dispose() {
    if (!clientGone) {
      remoteDebugger.detach()
    }
  }
}
