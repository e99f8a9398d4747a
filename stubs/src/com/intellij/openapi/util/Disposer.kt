// Stand-in for the host IDE's Disposer: a tree of disposables, children disposed before their parent.
package com.intellij.openapi.util

import com.intellij.openapi.Disposable
import java.util.Collections
import java.util.IdentityHashMap

object Disposer {
  private val children = IdentityHashMap<Disposable, MutableList<Disposable>>()
  private val disposed = Collections.newSetFromMap(IdentityHashMap<Disposable, Boolean>())

  @JvmStatic
  fun register(parent: Disposable, child: Disposable) {
    synchronized(this) {
      children.getOrPut(parent) { ArrayList() }.add(child)
    }
  }

  @JvmStatic
  fun isDisposed(disposable: Disposable): Boolean = synchronized(this) { disposable in disposed }

  @JvmStatic
  fun dispose(disposable: Disposable) {
    val list = synchronized(this) {
      if (!disposed.add(disposable)) {
        return
      }
      children.remove(disposable)
    }
    list?.asReversed()?.forEach { dispose(it) }
    disposable.dispose()
  }
}
