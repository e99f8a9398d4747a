package org.jetbrains.v8.protocol

import org.chromium.sdk.internal.v8native.protocol.input.BacktraceCommandBody
import org.jetbrains.jsonProtocol.writeBoolean
import org.jetbrains.jsonProtocol.writeInt

class BacktraceMessage(fromFrame: Int, toFrame: Int) : V8Request<BacktraceCommandBody>("backtrace") {
  init {
    // A fromFrame of -1 means no lower bound, and the field is then left out of the request.
    if (fromFrame != -1) {
      writeInt("fromFrame", fromFrame)
    }

    if (toFrame == -1) {
      // no upper bound given: ask for a large fixed number of frames
      writeInt("toFrame", 9999)
    }
    else {
      writeInt("toFrame", toFrame)
    }

    // References are always inlined, whatever the caller wants.
    writeBoolean("inlineRefs", true)
  }
}
