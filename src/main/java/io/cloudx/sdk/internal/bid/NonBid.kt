/*
 * Holds one non-bid entry: a nullable impression id and a status code.
 */
package io.cloudx.sdk.internal.bid

internal data class NonBid(
  val impId: String?,
  val statusCode: Int,
)
