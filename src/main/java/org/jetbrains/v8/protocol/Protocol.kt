/*
 * Builds V8 debugger requests. Each top-level function creates a V8Request whose constructor
 * argument is the command name, writes that command's arguments onto it with the writeInt,
 * writeBoolean, writeString and writeIntArray helpers, and returns it. The request is typed by the
 * result it expects, with Unit for commands that expect no result body. Optional parameters carry
 * Kotlin defaults, and the same default is passed again as the third argument of their write call.
 * PARSER_CLASSES gathers the result, descriptor and event-data types into one array.
 */
package org.jetbrains.v8.protocol

import org.jetbrains.jsonProtocol.writeBoolean
import org.jetbrains.jsonProtocol.writeInt
import org.jetbrains.jsonProtocol.writeString

/**
 * type, target and line are written with no default value. Each later write call receives its
 * parameter's default (-1, true or null), so SetBreakpoint("script", "a.js", 10) hands column -1,
 * enabled true, condition null and ignoreCount -1 to calls whose third argument is that same
 * value.
 */
fun SetBreakpoint(type: CharSequence, target: CharSequence, line: Int, column: Int = -1, enabled: Boolean = true,
                  condition: CharSequence? = null, ignoreCount: Int = -1): V8Request<SetBreakpointResult> {
  val m = V8Request<SetBreakpointResult>("setbreakpoint")
  m.writeString("type", type)
  m.writeString("target", target)
  m.writeInt("line", line)
  m.writeInt("column", column, -1)
  m.writeBoolean("enabled", enabled, true)
  m.writeString("condition", condition, null)
  m.writeInt("ignoreCount", ignoreCount, -1)
  return m
}

/**
 * Uses the same defaults as SetBreakpoint for enabled, condition and ignoreCount; only the
 * breakpoint number is written without a default.
 */
fun ChangeBreakpoint(breakpoint: Int, enabled: Boolean = true, condition: CharSequence? = null, ignoreCount: Int = -1): V8Request<Unit> {
  val m = V8Request<Unit>("changebreakpoint")
  m.writeInt("breakpoint", breakpoint)
  m.writeBoolean("enabled", enabled, true)
  m.writeString("condition", condition, null)
  m.writeInt("ignoreCount", ignoreCount, -1)
  return m
}

fun ClearBreakpoint(breakpoint: Int): V8Request<Unit> {
  val m = V8Request<Unit>("clearbreakpoint")
  m.writeInt("breakpoint", breakpoint)
  return m
}

/**
 * Suspend, ListBreakpoints, Version and Disconnect write no arguments, only the command name.
 */
fun Suspend(): V8Request<Unit> {
  return V8Request("suspend")
}

fun ListBreakpoints(): V8Request<ListBreakpointsResult> {
  return V8Request("listbreakpoints")
}

fun Version(): V8Request<VersionResult> {
  return V8Request("version")
}

fun Disconnect(): V8Request<Unit> {
  return V8Request("disconnect")
}

/**
 * ids is nullable and is handed to writeIntArray unchanged; when the argument is left out it is
 * null.
 */
fun GetScripts(ids: IntArray? = null): V8Request<GetScriptsResult> {
  val m = V8Request<GetScriptsResult>("getScripts")
  m.writeIntArray("ids", ids)
  return m
}

/**
 * Both bounds default to -1, the same value given as the third argument to writeInt.
 */
fun GetFrames(from: Int = -1, to: Int = -1): V8Request<GetFramesResult> {
  val m = V8Request<GetFramesResult>("getFrames")
  m.writeInt("from", from, -1)
  m.writeInt("to", to, -1)
  return m
}

/**
 * scopeIndex is required; frameIndex and functionId default to -1 and includeProperties to false.
 */
fun GetScopeObject(scopeIndex: Int, frameIndex: Int = -1, functionId: Int = -1, includeProperties: Boolean = false): V8Request<GetScopeObjectResult> {
  val m = V8Request<GetScopeObjectResult>("getScopeObject")
  m.writeInt("scopeIndex", scopeIndex)
  m.writeInt("frameIndex", frameIndex, -1)
  m.writeInt("functionId", functionId, -1)
  m.writeBoolean("includeProperties", includeProperties, false)
  return m
}

/**
 * The default maxStringLength of 100 is repeated as a literal in its writeInt call, so changing
 * one without the other makes them disagree.
 */
fun GetObjects(ids: IntArray, maxStringLength: Int = 100, includeProperties: Boolean = false): V8Request<GetObjectsResult> {
  val m = V8Request<GetObjectsResult>("getObjects")
  m.writeIntArray("ids", ids)
  m.writeInt("maxStringLength", maxStringLength, 100)
  m.writeBoolean("includeProperties", includeProperties, false)
  return m
}

fun GetProperties(objectId: Int): V8Request<GetPropertiesResult> {
  val m = V8Request<GetPropertiesResult>("getProperties")
  m.writeInt("objectId", objectId)
  return m
}

/**
 * arrayId, bucketThreshold, from and to are all required; only componentType has a default, -1.
 */
fun GetIndexedProperties(arrayId: Int, bucketThreshold: Int, from: Int, to: Int, componentType: Int = -1): V8Request<GetIndexedPropertiesResult> {
  val m = V8Request<GetIndexedPropertiesResult>("getIndexedProperties")
  m.writeInt("arrayId", arrayId)
  m.writeInt("bucketThreshold", bucketThreshold)
  m.writeInt("from", from)
  m.writeInt("to", to)
  m.writeInt("componentType", componentType, -1)
  return m
}

fun GetFunction(id: Int): V8Request<GetFunctionResult> {
  val m = V8Request<GetFunctionResult>("getFunction")
  m.writeInt("id", id)
  return m
}

fun GetFrameReceiver(index: Int, includeProperties: Boolean = false): V8Request<GetFrameReceiverResult> {
  val m = V8Request<GetFrameReceiverResult>("getFrameReceiver")
  m.writeInt("index", index)
  m.writeBoolean("includeProperties", includeProperties, false)
  return m
}

/**
 * expression and frame are required; both booleans default to false, matching the third argument
 * of their writeBoolean calls.
 */
fun Evaluate(expression: CharSequence, frame: Int, includeProperties: Boolean = false, enableBreak: Boolean = false): V8Request<EvaluateResult> {
  val m = V8Request<EvaluateResult>("evaluate")
  m.writeString("expression", expression)
  m.writeInt("frame", frame)
  m.writeBoolean("includeProperties", includeProperties, false)
  m.writeBoolean("enableBreak", enableBreak, false)
  return m
}

/**
 * Holds 22 classes, including descriptor and event-data types such as PausedEventData that none of
 * the functions above return.
 */
val PARSER_CLASSES = arrayOf(BreakpointValue::class.java, EvaluateResult::class.java, FrameDescriptor::class.java, FunctionDescriptor::class.java,
                             GetFrameReceiverResult::class.java, GetFramesResult::class.java, GetFunctionResult::class.java, GetIndexedPropertiesResult::class.java,
                             GetObjectsResult::class.java, GetPropertiesResult::class.java, GetScopeObjectResult::class.java, GetScriptsResult::class.java,
                             ListBreakpointsResult::class.java, LocationValue::class.java, ObjectDescriptor::class.java, PausedEventData::class.java,
                             PropertyDescriptor::class.java, ScopeDescriptor::class.java, ScriptDescriptor::class.java, ScriptParsedEventData::class.java,
                             SetBreakpointResult::class.java, VersionResult::class.java)
