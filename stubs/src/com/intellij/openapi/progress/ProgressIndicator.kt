// Stand-in for the host IDE's progress indicator.
package com.intellij.openapi.progress

interface ProgressIndicator
