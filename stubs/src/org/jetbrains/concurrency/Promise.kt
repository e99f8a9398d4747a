// Stand-in for the host IDE's promises, on CompletableFuture.
package org.jetbrains.concurrency

import com.intellij.util.Consumer
import java.util.concurrent.CompletableFuture
import java.util.concurrent.CompletionException

open class Promise<T> {
  private val future = CompletableFuture<T>()

  fun setResult(result: T?) {
    @Suppress("UNCHECKED_CAST")
    future.complete(result as T)
  }

  fun setError(error: Throwable) {
    future.completeExceptionally(error)
  }

  fun done(done: Consumer<in T & Any>): Promise<T> {
    future.thenAccept { done.consume(it) }
    return this
  }

  fun rejected(rejected: Consumer<Throwable>): Promise<T> {
    future.whenComplete { _, error -> if (error != null) rejected.consume(unwrap(error)) }
    return this
  }

  fun <R> thenAsync(done: (T) -> Promise<R>): Promise<R> {
    val result = Promise<R>()
    future.whenComplete { value, error ->
      if (error != null) {
        result.setError(unwrap(error))
      }
      else {
        done(value).done { result.setResult(it) }.rejected { result.setError(it!!) }
      }
    }
    return result
  }

  private fun unwrap(error: Throwable) = if (error is CompletionException) error.cause ?: error else error
}

fun <T> resolvedPromise(result: T): Promise<T> = Promise<T>().apply { setResult(result) }

fun resolvedPromise(): Promise<*> = resolvedPromise(null)
