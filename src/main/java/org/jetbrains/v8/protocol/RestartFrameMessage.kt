/*
 * Builds a "restartframe" request; passing -1 leaves the frame argument out entirely.
 */
package org.jetbrains.v8.protocol

import org.chromium.sdk.internal.v8native.protocol.input.RestartFrameBody
import org.jetbrains.jsonProtocol.writeInt

class RestartFrameMessage(frame: Int) : V8Request<RestartFrameBody>("restartframe") {
  init {
    if (frame != -1) {
      writeInt("frame", frame)
    }
  }
}
