/*
 * Checks generated WIP protocol classes for service workers and workers. Requests must serialize
 * as method, then params only when present, then id, and event data must be read from JSON through
 * ProtocolResponseReader.
 */
package org.jetbrains.wip.protocol

import org.jetbrains.io.JsonReaderEx
import org.jetbrains.wip.protocol.serviceworker.DebugOnStartUpdatedEventData
import org.jetbrains.wip.protocol.serviceworker.Enable
import org.jetbrains.wip.protocol.serviceworker.SendMessage
import org.jetbrains.wip.protocol.worker.SetAutoconnectToWorkers
import org.jetbrains.wip.protocol.worker.WorkerCreatedEventData
import org.junit.Assert.assertEquals
import org.junit.Test

class WipProtocolTest {
  private val protocolReader = ProtocolResponseReader()

  @Test
  fun requests() {
    assertEquals("{\"method\":\"ServiceWorker.enable\",\"id\":3}", Enable().toJson(3))
    assertEquals("{\"method\":\"ServiceWorker.sendMessage\",\"params\":{\"workerId\":\"w1\",\"message\":\"hi\"},\"id\":3}", SendMessage("w1", "hi").toJson(3))
    assertEquals("{\"method\":\"Worker.setAutoconnectToWorkers\",\"params\":{\"value\":true},\"id\":3}", SetAutoconnectToWorkers(true).toJson(3))
  }

  @Test
  fun workerEvents() {
    // The unknown field, with its nested array and object, must be skipped without breaking the
    // read.
    val debugOnStart = DebugOnStartUpdatedEventData.TYPE.read(protocolReader, JsonReaderEx("{\"unknown\":{\"a\":[1,{}]},\"debugOnStart\":true}"))
    assertEquals(true, debugOnStart.debugOnStart)

    val created = WorkerCreatedEventData.TYPE.read(protocolReader,
                                                   JsonReaderEx("{\"workerId\":\"w1\",\"url\":\"http://h/w.js\",\"waitingForDebugger\":false,\"inspectorConnected\":true}"))
    // waitingForDebugger is read but not checked here.
    assertEquals(listOf("w1", "http://h/w.js", true), listOf(created.workerId(), created.url(), created.getInspectorConnected()))
  }
}
