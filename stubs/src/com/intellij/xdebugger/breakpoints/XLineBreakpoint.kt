// Stand-in for the host IDE's line breakpoints.
package com.intellij.xdebugger.breakpoints

class XLineBreakpoint<P>(val fileUrl: String, val line: Int)
