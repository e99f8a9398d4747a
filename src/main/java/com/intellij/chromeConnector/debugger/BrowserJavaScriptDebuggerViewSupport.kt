package com.intellij.chromeConnector.debugger

import com.jetbrains.javascript.debugger.JavaScriptDebuggerViewSupport
import com.jetbrains.javascript.debugger.V8ValueMarkerProvider
import java.util.regex.Pattern

/**
 * A "$" and hexadecimal digits at the end of a member name, as a compiler appends to make names unique.
 */
val HEX_POSTFIX_PATTERN: Pattern = Pattern.compile("\\$[0-9a-fA-F]+$")

/**
 * For the pattern above: in "handler$1f3a" it matches "$1f3a". "face" does not match, because the
 * hex digits must follow a "$".
 */
class BrowserJavaScriptDebuggerViewSupport(val debugProcess: ChromeDebugProcess) : JavaScriptDebuggerViewSupport

class ValueMarkerProvider(val debugProcess: ChromeDebugProcess) : V8ValueMarkerProvider()
