/*
 * Declares MintegralError as an internal object with no members.
 */
package io.cloudx.adapter.mintegral

internal object MintegralError
