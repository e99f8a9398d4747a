/*
 * Read-only view of a service worker registration: its id, scope URL and two flags.
 */
package org.jetbrains.wip.protocol.serviceworker

interface ServiceWorkerRegistrationValue {
  fun registrationId(): String

  fun scopeURL(): String

  fun isDeleted(): Boolean

  fun getForceUpdateOnPageLoad(): Boolean

}
