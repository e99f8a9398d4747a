/*
 * Builds a "lookup" request typed to return a TIntObjectHashMap of ValueHandle; it takes one
 * handle or an array of handles and writes inlineRefs and maxStringLength.
 */
package org.jetbrains.v8.protocol

import gnu.trove.TIntObjectHashMap
import org.chromium.sdk.internal.v8native.protocol.input.ValueHandle
import org.jetbrains.jsonProtocol.writeBoolean
import org.jetbrains.jsonProtocol.writeInt

class LookupMessage : V8Request<TIntObjectHashMap<ValueHandle>> {
  constructor(handle: Int, inlineRefs: Boolean) : super("lookup") {
    writeSingletonIntArray("handles", handle)
    writeBoolean("inlineRefs", inlineRefs)
    writeInt("maxStringLength", MAX_STRING_LENGTH)
  }

  @JvmOverloads
  constructor(handles: IntArray, inlineRefs: Boolean, maxStringLength: Int = MAX_STRING_LENGTH) : super("lookup") {
    writeIntArray("handles", handles)
    writeBoolean("inlineRefs", inlineRefs)
    writeInt("maxStringLength", maxStringLength)
  }
}
