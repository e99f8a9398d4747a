// Stand-in for the host IDE's built-in web server token, which the IDE's pages must send back.
package org.jetbrains.builtInWebServer

import java.util.UUID

const val TOKEN_HEADER_NAME = "x-ijt"

private val token = UUID.randomUUID().toString()

fun acquireToken(): String = token
