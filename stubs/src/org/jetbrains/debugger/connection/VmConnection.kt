// Stand-in for the host IDE's VM connection: its state and message, the blocks run once processing starts, and close.
package org.jetbrains.debugger.connection

import com.intellij.ide.browsers.WebBrowser
import com.intellij.openapi.Disposable
import com.intellij.openapi.util.Disposer
import com.intellij.util.io.socketConnection.ConnectionStatus
import org.jetbrains.debugger.DebugEventListener
import org.jetbrains.debugger.Vm
import java.util.concurrent.CopyOnWriteArrayList
import javax.swing.event.HyperlinkListener

abstract class VmConnection<T : Vm> : Disposable {
  open val browser: WebBrowser? = null
  @Volatile var vm: T? = null
  @Volatile var state = ConnectionStatus.NOT_CONNECTED
    private set
  @Volatile var stateMessage: String? = null
    private set
  val stateListeners = CopyOnWriteArrayList<(ConnectionStatus, String?) -> Unit>()
  private val debugListeners = CopyOnWriteArrayList<DebugEventListener>()
  private val startBlocks = ArrayList<() -> Unit>()
  private var started = false

  val debugEventListener = object : DebugEventListener {
    override fun navigated(newUrl: String) {
      debugListeners.forEach { it.navigated(newUrl) }
    }
  }

  fun addDebugListener(listener: DebugEventListener) {
    debugListeners.add(listener)
  }

  fun executeOnStart(block: () -> Unit) {
    synchronized(startBlocks) {
      if (!started) {
        startBlocks.add(block)
        return
      }
    }
    block()
  }

  fun startProcessing() {
    val blocks = synchronized(startBlocks) {
      started = true
      startBlocks.toList().also { startBlocks.clear() }
    }
    blocks.forEach { it() }
  }

  /**
   * The hyperlink listener is ignored here, so state listeners receive only the status and the
   * message.
   */
  fun setState(status: ConnectionStatus, message: String?, hyperlinkListener: HyperlinkListener? = null) {
    state = status
    stateMessage = message
    stateListeners.forEach { it(status, message) }
  }

  fun close(message: String?, status: ConnectionStatus) {
    setState(status, message)
    Disposer.dispose(this)
  }

  override fun dispose() {
  }
}
