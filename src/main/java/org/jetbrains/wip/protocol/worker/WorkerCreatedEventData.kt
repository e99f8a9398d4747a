/*
 * Payload of the Worker.workerCreated event, giving the worker id, its URL and an
 * inspector-connected flag. The companion TYPE binds that event name to the reader call that
 * parses it.
 */
package org.jetbrains.wip.protocol.worker

import org.jetbrains.wip.protocol.ProtocolResponseReader

interface WorkerCreatedEventData {
  fun workerId(): String

  fun url(): String

  fun getInspectorConnected(): Boolean

  companion object TYPE : org.jetbrains.jsonProtocol.EventType<WorkerCreatedEventData, ProtocolResponseReader>("Worker.workerCreated") {
    override fun read(protocolReader: ProtocolResponseReader, reader: org.jetbrains.io.JsonReaderEx): WorkerCreatedEventData = protocolReader.readWorkerWorkerCreatedEventData(reader)
  }
}
