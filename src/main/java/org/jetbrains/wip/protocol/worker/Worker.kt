/*
 * Builds Worker-domain protocol requests: each function names its protocol method in a WipRequest
 * with a Unit result and writes its arguments as named string or boolean parameters.
 */
package org.jetbrains.wip.protocol.worker

import org.jetbrains.jsonProtocol.writeBoolean
import org.jetbrains.jsonProtocol.writeString
import org.jetbrains.wip.protocol.WipRequest

fun Enable(): WipRequest<Unit> {
  return WipRequest<Unit>("Worker.enable")
}

fun Disable(): WipRequest<Unit> {
  return WipRequest<Unit>("Worker.disable")
}

/**
 * The method here is sendMessageToWorker, not sendMessage, though the parameter keys workerId and
 * message are the same as in the ServiceWorker domain.
 */
fun SendMessageToWorker(workerId: CharSequence, message: CharSequence): WipRequest<Unit> {
  val _request = WipRequest<Unit>("Worker.sendMessageToWorker")
  _request.writeString("workerId", workerId)
  _request.writeString("message", message)
  return _request
}

fun ConnectToWorker(workerId: CharSequence): WipRequest<Unit> {
  val _request = WipRequest<Unit>("Worker.connectToWorker")
  _request.writeString("workerId", workerId)
  return _request
}

fun DisconnectFromWorker(workerId: CharSequence): WipRequest<Unit> {
  val _request = WipRequest<Unit>("Worker.disconnectFromWorker")
  _request.writeString("workerId", workerId)
  return _request
}

/**
 * The flag is sent under the generic key value.
 */
fun SetAutoconnectToWorkers(value: Boolean): WipRequest<Unit> {
  val _request = WipRequest<Unit>("Worker.setAutoconnectToWorkers")
  _request.writeBoolean("value", value)
  return _request
}
