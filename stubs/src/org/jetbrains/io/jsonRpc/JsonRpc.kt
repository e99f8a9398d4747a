// Stand-in for the host IDE's JSON-RPC server, which the browser extension connects to.
package org.jetbrains.io.jsonRpc

import io.netty.buffer.ByteBuf
import org.jetbrains.concurrency.Promise
import java.util.ServiceLoader

abstract class Client {
  abstract fun receive(domain: String, command: String, params: List<Any?>, answer: Promise<Any?>?)
}

open class ClientListenerAdapter {
  open fun disconnected(client: Client) {
  }
}

interface JsonRpcDomain {
  val domainName: String

  fun call(client: Client, command: String, params: List<Any?>)
}

class JsonRpcServer {
  private val domains by lazy { ServiceLoader.load(JsonRpcDomain::class.java, JsonRpcDomain::class.java.classLoader).associateBy { it.domainName } }

  fun send(client: Client, domain: String, command: String, vararg params: Any?) {
    client.receive(domain, command, params.asList(), null)
  }

  /**
   * The raw part is turned into UTF-8 text and put first among the params, which go straight to
   * the client; nothing is sent over a socket, unlike the IDE's server.
   */
  fun sendWithRawPart(client: Client, domain: String, command: String, rawPart: ByteBuf, vararg params: Any?): Boolean {
    client.receive(domain, command, listOf(rawPart.toString(Charsets.UTF_8)) + params, null)
    return true
  }

  @Suppress("UNCHECKED_CAST")
  fun <T> call(client: Client, domain: String, command: String, vararg params: Any?): Promise<T> {
    val answer = Promise<Any?>()
    client.receive(domain, command, params.asList(), answer)
    return answer as Promise<T>
  }

  fun dispatch(client: Client, domain: String, command: String, vararg params: Any?) {
    (domains[domain] ?: throw IllegalArgumentException("No domain $domain")).call(client, command, params.asList())
  }
}
