// Stand-in for the host IDE's console filters.
package com.intellij.execution.filters

interface Filter

class UrlFilter : Filter
