// Stand-in for the host's Chromium SDK protocol types: the V8 response bodies, used only as type arguments.
package org.chromium.sdk.internal.v8native.protocol.input

interface BacktraceCommandBody

interface FlagsBody

interface ValueHandle

interface FrameInfo

interface RestartFrameBody
