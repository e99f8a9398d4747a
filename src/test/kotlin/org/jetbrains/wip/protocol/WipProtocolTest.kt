package org.jetbrains.wip.protocol

import com.google.gson.stream.JsonToken
import org.jetbrains.io.JsonReaderEx
import org.jetbrains.wip.protocol.console.MessageAddedEventData
import org.jetbrains.wip.protocol.network.SetExtraHTTPHeaders
import org.jetbrains.wip.protocol.page.Reload
import org.jetbrains.wip.protocol.runtime.Evaluate
import org.jetbrains.wip.protocol.runtime.EvaluateResult
import org.jetbrains.wip.protocol.serviceworker.DebugOnStartUpdatedEventData
import org.jetbrains.wip.protocol.serviceworker.Enable
import org.jetbrains.wip.protocol.serviceworker.SendMessage
import org.jetbrains.wip.protocol.worker.SetAutoconnectToWorkers
import org.jetbrains.wip.protocol.worker.WorkerCreatedEventData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Test

class WipProtocolTest {
  private val protocolReader = ProtocolResponseReader()

  @Test
  fun requests() {
    assertEquals("{\"method\":\"ServiceWorker.enable\",\"id\":3}", Enable().toJson(3))
    assertEquals("{\"method\":\"ServiceWorker.sendMessage\",\"params\":{\"workerId\":\"w1\",\"message\":\"hi\"},\"id\":3}", SendMessage("w1", "hi").toJson(3))
    assertEquals("{\"method\":\"Worker.setAutoconnectToWorkers\",\"params\":{\"value\":true},\"id\":3}", SetAutoconnectToWorkers(true).toJson(3))
    assertEquals("{\"method\":\"Runtime.evaluate\",\"params\":{\"expression\":\"1\"},\"id\":3}", Evaluate("1").toJson(3))
    assertEquals("{\"method\":\"Runtime.evaluate\",\"params\":{\"expression\":\"1\",\"returnByValue\":true},\"id\":3}", Evaluate("1", true).toJson(3))
    assertEquals("{\"method\":\"Page.reload\",\"id\":3}", Reload().toJson(3))
    assertEquals("{\"method\":\"Page.reload\",\"params\":{\"ignoreCache\":true},\"id\":3}", Reload(true).toJson(3))
    assertEquals("{\"method\":\"Network.setExtraHTTPHeaders\",\"params\":{\"headers\":{\"a\":\"1\",\"b\":\"2\"}},\"id\":3}",
                 SetExtraHTTPHeaders(linkedMapOf("a" to "1", "b" to "2")).toJson(3))
  }

  @Test
  fun workerEvents() {
    val debugOnStart = DebugOnStartUpdatedEventData.TYPE.read(protocolReader, JsonReaderEx("{\"unknown\":{\"a\":[1,{}]},\"debugOnStart\":true}"))
    assertEquals(true, debugOnStart.debugOnStart)

    val created = WorkerCreatedEventData.TYPE.read(protocolReader,
                                                   JsonReaderEx("{\"workerId\":\"w1\",\"url\":\"http://h/w.js\",\"waitingForDebugger\":false,\"inspectorConnected\":true}"))
    assertEquals(listOf("w1", "http://h/w.js", true), listOf(created.workerId(), created.url(), created.getInspectorConnected()))
  }

  @Test
  fun consoleMessage() {
    fun read(json: String) = MessageAddedEventData.TYPE.read(protocolReader, JsonReaderEx(json)).message()

    val plain = read("{\"message\":{\"source\":\"console-api\",\"level\":\"log\",\"text\":\"hi\",\"url\":\"file:///tmp/a.html\",\"line\":3,\"column\":15}}")
    assertEquals(listOf("log", "hi", "file:///tmp/a.html", 3, 15, null, null, null),
                 listOf(plain.level(), plain.text(), plain.url, plain.line, plain.column, plain.executionContextId, plain.networkRequestId, plain.parameters))

    val full = "{\"message\":{\"level\":\"error\",\"text\":\"x\",\"executionContextId\":2,\"networkRequestId\":\"12.1\"," +
               "\"parameters\":[{\"type\":\"number\",\"value\":1},{\"type\":\"object\",\"objectId\":\"{\\\"id\\\":1}\"}]}}"
    val message = read(full)
    assertEquals(listOf(2, "12.1"), listOf(message.executionContextId, message.networkRequestId))
    assertEquals(message, read(full))
    assertNotEquals(message, read(full.replace("\"value\":1", "\"value\":2")))
  }

  @Test
  fun results() {
    val json = "{\"result\":{\"type\":\"object\",\"value\":{\"x\":0,\"y\":120.5,\"url\":\"http://h/\"}},\"wasThrown\":false}"
    val result = protocolReader.readResult("Runtime.evaluate", JsonReaderEx(json)) as EvaluateResult
    assertEquals(mapOf("x" to 0.0, "y" to 120.5, "url" to "http://h/"), result.result().value)

    val reader = JsonReaderEx("{\"frameId\":\"1\",\"nested\":{\"a\":[]}}")
    assertNull(protocolReader.readResult("Page.navigate", reader))
    assertEquals(JsonToken.END_DOCUMENT, reader.peek())
  }
}
