// Stand-in for the host IDE's JSON reader, on gson's JsonReader.
package org.jetbrains.io

import com.google.gson.stream.JsonReader
import java.io.StringReader

class JsonReaderEx(text: CharSequence) : JsonReader(StringReader(text.toString()))
