// Stand-in for the host IDE's balloon message types.
package com.intellij.openapi.ui

enum class MessageType { INFO, ERROR }
