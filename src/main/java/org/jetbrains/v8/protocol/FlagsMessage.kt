/*
 * Builds a "flags" request; when flags is null nothing is written, otherwise it writes a "flags"
 * array with one name/value object per map entry.
 */
package org.jetbrains.v8.protocol

import org.chromium.sdk.internal.v8native.protocol.input.FlagsBody

class FlagsMessage(flags: Map<String, Boolean>?) : V8Request<FlagsBody>("flags") {
  init {
    if (flags != null) {
      beginArguments()
      writer.name("flags")
      writer.beginArray()
      for (en in flags.entries) {
        writer.beginObject()
        writer.name("name").value(en.key)
        writer.name("value").value(en.value)
        writer.endObject()
      }
      writer.endArray()
    }
  }
}
