// Stand-in for the host IDE's source map helpers.
package com.jetbrains.javascript.debugger.sourcemap

import com.intellij.openapi.vfs.VirtualFile
import com.intellij.util.Url
import com.intellij.util.Urls
import com.intellij.xdebugger.XDebugSession
import com.jetbrains.javascript.debugger.JavaScriptDebugProcess
import org.jetbrains.debugger.Script
import org.jetbrains.debugger.sourcemap.SourceMap
import java.util.Base64

private val SOURCE_MAP_COMMENT = Regex("//[#@] sourceMappingURL=(\\S*)\\s*$")

fun getSourceMapUrl(file: VirtualFile): String? = file.file.readLines().lastOrNull { SOURCE_MAP_COMMENT.containsMatchIn(it) }?.let { SOURCE_MAP_COMMENT.find(it)!!.groupValues[1] }

fun loadFromDataUri(url: String, scriptUrl: Url, session: XDebugSession): CharSequence? {
  val data = url.substringAfter(',', "")
  return if (url.substringBefore(',').endsWith(";base64")) String(Base64.getDecoder().decode(data), Charsets.UTF_8) else data
}

fun findSourceMapLocally(script: Script, debugProcess: JavaScriptDebugProcess<*>): SourceMap? {
  val file = debugProcess.findFile(script) ?: return null
  return file.parent.findChild(file.name + ".map")?.let { SourceMap(Urls.newLocalFileUrl(it), null) }
}
