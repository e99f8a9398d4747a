/*
 * Builds ServiceWorker-domain protocol requests: each function creates a WipRequest named by its
 * protocol method and writes its arguments as named string or boolean parameters. Requests are
 * only built here and none is sent, so callers pass the returned object on. Every request except
 * GetTargetInfo expects a Unit result.
 */
package org.jetbrains.wip.protocol.serviceworker

import org.jetbrains.jsonProtocol.writeBoolean
import org.jetbrains.jsonProtocol.writeString
import org.jetbrains.wip.protocol.WipRequest

/**
 * Enable and Disable carry no parameters, so the bare WipRequest holding only the method name is
 * returned.
 */
fun Enable(): WipRequest<Unit> {
  return WipRequest<Unit>("ServiceWorker.enable")
}

fun Disable(): WipRequest<Unit> {
  return WipRequest<Unit>("ServiceWorker.disable")
}

/**
 * Both arguments are written as string parameters under the keys workerId and message, in that
 * order.
 */
fun SendMessage(workerId: CharSequence, message: CharSequence): WipRequest<Unit> {
  val _request = WipRequest<Unit>("ServiceWorker.sendMessage")
  _request.writeString("workerId", workerId)
  _request.writeString("message", message)
  return _request
}

/**
 * Stop addresses a worker by workerId. StopWorker and InspectWorker below take a versionId, and
 * the registration calls take a scopeURL.
 */
fun Stop(workerId: CharSequence): WipRequest<Unit> {
  val _request = WipRequest<Unit>("ServiceWorker.stop")
  _request.writeString("workerId", workerId)
  return _request
}

fun Unregister(scopeURL: CharSequence): WipRequest<Unit> {
  val _request = WipRequest<Unit>("ServiceWorker.unregister")
  _request.writeString("scopeURL", scopeURL)
  return _request
}

fun UpdateRegistration(scopeURL: CharSequence): WipRequest<Unit> {
  val _request = WipRequest<Unit>("ServiceWorker.updateRegistration")
  _request.writeString("scopeURL", scopeURL)
  return _request
}

fun StartWorker(scopeURL: CharSequence): WipRequest<Unit> {
  val _request = WipRequest<Unit>("ServiceWorker.startWorker")
  _request.writeString("scopeURL", scopeURL)
  return _request
}

fun StopWorker(versionId: CharSequence): WipRequest<Unit> {
  val _request = WipRequest<Unit>("ServiceWorker.stopWorker")
  _request.writeString("versionId", versionId)
  return _request
}

fun InspectWorker(versionId: CharSequence): WipRequest<Unit> {
  val _request = WipRequest<Unit>("ServiceWorker.inspectWorker")
  _request.writeString("versionId", versionId)
  return _request
}

/**
 * The flag is written as a boolean parameter, not as a string.
 */
fun SetDebugOnStart(debugOnStart: Boolean): WipRequest<Unit> {
  val _request = WipRequest<Unit>("ServiceWorker.setDebugOnStart")
  _request.writeBoolean("debugOnStart", debugOnStart)
  return _request
}

/**
 * Mixes parameter types: the registration id is written as a string and the flag as a boolean.
 */
fun SetForceUpdateOnPageLoad(registrationId: CharSequence, forceUpdateOnPageLoad: Boolean): WipRequest<Unit> {
  val _request = WipRequest<Unit>("ServiceWorker.setForceUpdateOnPageLoad")
  _request.writeString("registrationId", registrationId)
  _request.writeBoolean("forceUpdateOnPageLoad", forceUpdateOnPageLoad)
  return _request
}

// Deliver a push message from the given origin and registration id.
fun DeliverPushMessage(origin: CharSequence, registrationId: CharSequence, data: CharSequence): WipRequest<Unit> {
  val _request = WipRequest<Unit>("ServiceWorker.deliverPushMessage")
  _request.writeString("origin", origin)
  _request.writeString("registrationId", registrationId)
  _request.writeString("data", data)
  return _request
}


/**
 * Unlike the Unit used elsewhere, the type argument GetTargetInfoResult declares the kind of
 * result this request's response carries.
 */
fun GetTargetInfo(targetId: CharSequence): WipRequest<GetTargetInfoResult> {
  val _request = WipRequest<GetTargetInfoResult>("ServiceWorker.getTargetInfo")
  _request.writeString("targetId", targetId)
  return _request
}

fun ActivateTarget(targetId: CharSequence): WipRequest<Unit> {
  val _request = WipRequest<Unit>("ServiceWorker.activateTarget")
  _request.writeString("targetId", targetId)
  return _request
}
