// Stand-in for the host IDE's utility classes: callbacks, alarms on real timers, and small helpers.
package com.intellij.util

import com.intellij.openapi.Disposable
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.util.Disposer
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

fun interface Consumer<T> {
  fun consume(t: T?)
}

fun interface PairFunction<A, B, R> {
  fun `fun`(a: A?, b: B?): R
}

open class Alarm(parentDisposable: Disposable) : Disposable {
  enum class ThreadToUse { POOLED_THREAD }

  private val requests = ArrayList<ScheduledFuture<*>>()

  init {
    Disposer.register(parentDisposable, this)
  }

  /**
   * The modality state is ignored here, and every request runs on one shared daemon timer thread.
   * The IDE's Alarm uses the modality to run a request on the event dispatch thread.
   */
  fun addRequest(request: Runnable, delayMillis: Int, modalityState: ModalityState? = null) {
    synchronized(requests) {
      if (!Disposer.isDisposed(this)) {
        requests.add(timer.schedule(request, delayMillis.toLong(), TimeUnit.MILLISECONDS))
      }
    }
  }

  fun cancelAllRequests() {
    synchronized(requests) {
      requests.forEach { it.cancel(false) }
      requests.clear()
    }
  }

  override fun dispose() {
    cancelAllRequests()
  }

  private companion object {
    val timer = Executors.newScheduledThreadPool(1) { Thread(it, "Alarm").apply { isDaemon = true } }
  }
}

class SingleAlarm(private val task: Runnable, private val delay: Int, threadToUse: Alarm.ThreadToUse, parentDisposable: Disposable) : Alarm(parentDisposable) {
  fun cancelAndRequest() {
    cancelAllRequests()
    addRequest(task, delay)
  }
}

object ObjectUtils {
  @JvmStatic
  fun <T> chooseNotNull(first: T?, second: T?): T? = first ?: second
}

object UriUtil {
  @JvmStatic
  fun trimParameters(url: String): String = url.substringBefore('?').substringBefore('#')
}
