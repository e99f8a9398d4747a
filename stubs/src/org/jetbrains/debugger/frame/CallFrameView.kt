// Stand-in for the host IDE's view of a call frame in the frames list.
package org.jetbrains.debugger.frame

import com.intellij.xdebugger.XStackFrame
import org.jetbrains.debugger.CallFrame

class CallFrameView(val callFrame: CallFrame) : XStackFrame()
