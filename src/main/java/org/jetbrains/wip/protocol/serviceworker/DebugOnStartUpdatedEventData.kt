/*
 * Describes the payload of the ServiceWorker.debugOnStartUpdated event; the companion TYPE names
 * that event and passes parsing of its JSON to the protocol reader.
 */
package org.jetbrains.wip.protocol.serviceworker

import org.jetbrains.wip.protocol.ProtocolResponseReader

interface DebugOnStartUpdatedEventData {
  val debugOnStart: Boolean

  companion object TYPE : org.jetbrains.jsonProtocol.EventType<DebugOnStartUpdatedEventData, ProtocolResponseReader>("ServiceWorker.debugOnStartUpdated") {
    override fun read(protocolReader: ProtocolResponseReader, reader: org.jetbrains.io.JsonReaderEx): DebugOnStartUpdatedEventData = protocolReader.readServiceWorkerDebugOnStartUpdatedEventData(reader)
  }
}
