/*
 * Pairs a nullable round id with a nullable line item id.
 */
package io.cloudx.sdk.internal.bid

internal data class Participant(val roundId: String?, val lineItemId: String?)
