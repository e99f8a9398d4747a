// Not under org/jetbrains/v8, where a test classes folder would stand before the jar that the Node.js process checks.
package org.jetbrains.protocol

import org.jetbrains.jsonProtocol.Request
import org.jetbrains.v8.protocol.BacktraceMessage
import org.jetbrains.v8.protocol.FlagsMessage
import org.jetbrains.v8.protocol.GetScripts
import org.jetbrains.v8.protocol.LookupMessage
import org.jetbrains.v8.protocol.MAX_STRING_LENGTH
import org.jetbrains.v8.protocol.RestartFrameMessage
import org.jetbrains.v8.protocol.SetBreakpoint
import org.junit.Assert.assertEquals
import org.junit.Test

class V8ProtocolTest {
  /**
   * The expected V8 envelope is type, then command, then arguments only when given, with seq 7
   * last. A null expectation means no arguments key at all.
   */
  private fun assertJson(expectedArguments: String?, command: String, request: Request<*>) {
    val arguments = if (expectedArguments == null) "" else "\"arguments\":$expectedArguments,"
    assertEquals("{\"type\":\"request\",\"command\":\"$command\",$arguments\"seq\":7}", request.toJson(7))
  }

  @Test
  fun defaultsAreLeftOut() {
    // Only type, target and line are set, so column, enabled, condition and ignoreCount are left
    // out.
    assertJson("{\"type\":\"script\",\"target\":\"a.js\",\"line\":3}", "setbreakpoint", SetBreakpoint("script", "a.js", 3))
    assertJson("{\"type\":\"scriptId\",\"target\":\"12\",\"line\":3,\"column\":4,\"enabled\":false,\"condition\":\"x\",\"ignoreCount\":2}", "setbreakpoint",
               SetBreakpoint("scriptId", "12", 3, column = 4, enabled = false, condition = "x", ignoreCount = 2))
    assertJson(null, "getScripts", GetScripts(null))
  }

  @Test
  fun flags() {
    // linkedMapOf keeps insertion order, so the flags array lists a before b.
    assertJson("{\"flags\":[{\"name\":\"a\",\"value\":true},{\"name\":\"b\",\"value\":false}]}", "flags", FlagsMessage(linkedMapOf("a" to true, "b" to false)))
    assertJson(null, "flags", FlagsMessage(null))
  }

  @Test
  fun frameNumbers() {
    // -1 leaves fromFrame out and becomes toFrame 9999; inlineRefs is sent in both cases.
    assertJson("{\"toFrame\":9999,\"inlineRefs\":true}", "backtrace", BacktraceMessage(-1, -1))
    assertJson("{\"fromFrame\":2,\"toFrame\":5,\"inlineRefs\":true}", "backtrace", BacktraceMessage(2, 5))
    // Frame -1 sends no arguments, while frame 3 is sent as is.
    assertJson(null, "restartframe", RestartFrameMessage(-1))
    assertJson("{\"frame\":3}", "restartframe", RestartFrameMessage(3))
  }

  @Test
  fun lookupHandles() {
    // A single handle is wrapped in an array, and maxStringLength falls back to MAX_STRING_LENGTH.
    assertJson("{\"handles\":[5],\"inlineRefs\":false,\"maxStringLength\":$MAX_STRING_LENGTH}", "lookup", LookupMessage(5, false))
    assertJson("{\"handles\":[1,2],\"inlineRefs\":true,\"maxStringLength\":50}", "lookup", LookupMessage(intArrayOf(1, 2), true, 50))
  }
}
