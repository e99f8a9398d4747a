@file:JvmName("NodeJsDebugProcessBaseKt")

package com.jetbrains.nodeJs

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
  InputStreamReader(NodeJsDebugProcessBase::class.java.getResourceAsStream("/nodeJs/testCondition.js")).readText()
}
