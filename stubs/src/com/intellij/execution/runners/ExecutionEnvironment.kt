// Stand-in for the host IDE's execution environment.
package com.intellij.execution.runners

class ExecutionEnvironment
