/*
 * The Console.messageAdded event type; its companion names the event and reads the data through
 * ProtocolResponseReader's console reader.
 */
package org.jetbrains.wip.protocol.console

import org.jetbrains.wip.protocol.ProtocolResponseReader

interface MessageAddedEventData {
  fun message(): ConsoleMessageValue

  companion object TYPE : org.jetbrains.jsonProtocol.EventType<MessageAddedEventData, ProtocolResponseReader>("Console.messageAdded") {
    override fun read(protocolReader: ProtocolResponseReader, reader: org.jetbrains.io.JsonReaderEx): MessageAddedEventData = protocolReader.readConsoleMessageAddedEventData(reader)
  }
}
