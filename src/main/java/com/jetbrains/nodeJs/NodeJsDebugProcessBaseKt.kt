@file:JvmName("NodeJsDebugProcessBaseKt")

package com.jetbrains.nodeJs

import com.intellij.util.Url
import java.io.InputStreamReader

/**
 * Matches a leading "/" or a drive prefix such as "C:".
 */
const val DIRECT_SLASH_OR_DISK_LETTER = "(?:\\/|(?:[\\w]:))"
/**
 * Character class for either slash; the "|" inside the brackets also matches a literal pipe.
 */
internal const val SLASH = "[\\/|\\\\]"

/**
 * Read once, on first use, from the classpath resource.
 */
internal val ANY_BREAKPOINT_CONDITION by lazy {
  InputStreamReader(NodeJsDebugProcessBase::class.java.getResourceAsStream("/nodeJs/testCondition.js")).use { it.readText() }
}

/**
 * A Node.js module name such as "fs" or "node:fs", rather than a path to a file.
 */
fun isModuleName(url: Url): Boolean = (url.scheme == null || url.scheme == "node") && !Regex("^$DIRECT_SLASH_OR_DISK_LETTER").containsMatchIn(url.path)
