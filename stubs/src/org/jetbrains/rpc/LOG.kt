// Stand-in for the host IDE's RPC log.
package org.jetbrains.rpc

import java.util.logging.Level
import java.util.logging.Logger

object LOG {
  private val logger = Logger.getLogger("org.jetbrains.rpc")

  fun error(e: Throwable) {
    logger.log(Level.SEVERE, e.message, e)
  }
}
