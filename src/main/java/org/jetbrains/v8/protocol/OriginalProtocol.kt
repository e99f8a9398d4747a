/*
 * Creates a "frame" request for frame number 0, with inlineRefs always set to true.
 */
package org.jetbrains.v8.protocol

import org.chromium.sdk.internal.v8native.protocol.input.FrameInfo
import org.jetbrains.jsonProtocol.writeBoolean
import org.jetbrains.jsonProtocol.writeInt

fun FrameMessage(): V8Request<FrameInfo> {
  val m = V8Request<FrameInfo>("frame")
  m.writeBoolean("inlineRefs", true)
  m.writeInt("number", 0)
  return m
}
