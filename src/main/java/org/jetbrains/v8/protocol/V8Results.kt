package org.jetbrains.v8.protocol

interface SetBreakpointResult

interface ListBreakpointsResult

interface VersionResult

interface GetScriptsResult

interface GetFramesResult

interface GetScopeObjectResult

interface GetObjectsResult

interface GetPropertiesResult

interface GetIndexedPropertiesResult

interface GetFunctionResult

interface GetFrameReceiverResult

interface EvaluateResult

interface BreakpointValue

interface FrameDescriptor

interface FunctionDescriptor

interface LocationValue

interface ObjectDescriptor

interface PausedEventData

interface PropertyDescriptor

interface ScopeDescriptor

interface ScriptDescriptor

interface ScriptParsedEventData
