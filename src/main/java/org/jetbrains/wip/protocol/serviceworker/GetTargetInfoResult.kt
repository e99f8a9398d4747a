/*
 * Marker type for a service-worker target-info result; declares no members.
 */
package org.jetbrains.wip.protocol.serviceworker

interface GetTargetInfoResult
