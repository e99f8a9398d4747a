// Stand-in for the host IDE's source map: it keeps where the map came from.
package org.jetbrains.debugger.sourcemap

import com.intellij.util.Url

data class SourceMap(val url: Url?, val data: CharSequence?)
