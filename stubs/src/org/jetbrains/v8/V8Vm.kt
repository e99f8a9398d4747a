// Stand-in for the host IDE's V8 (Node.js) VM.
package org.jetbrains.v8

import org.jetbrains.debugger.Vm

class V8Vm : Vm() {
  var bootstrapped = false
  var hasJbDebuggerSupport = false
  var isAbleToReportSourceMapUrl = false
}
