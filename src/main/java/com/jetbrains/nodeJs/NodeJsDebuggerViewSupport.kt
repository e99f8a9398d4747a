/*
 * View support for Node.js; it only keeps the process it serves.
 */
package com.jetbrains.nodeJs

import com.jetbrains.javascript.debugger.JavaScriptDebuggerViewSupport

class NodeJsDebuggerViewSupport(val debugProcess: NodeJsDebugProcessBase) : JavaScriptDebuggerViewSupport
