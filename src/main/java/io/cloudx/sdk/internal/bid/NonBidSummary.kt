/*
 * Turns a bid response's no-bid codes into one readable string. The response overload forwards to
 * the two-argument version, which joins an NBR part and a seat part with ". ", naming codes
 * through nbrName and statusName.
 */
package io.cloudx.sdk.internal.bid

/**
 * Full non-bid message.
 *
 * Example: `NBR: 8 (UnmatchedUser). Seat non-bids: dsp=Rejected (300) for imp1`
 */
internal fun nonBidSummary(response: BidResponse): String? {
  return nonBidSummary(response.nbr, response.seatNonBids)
}

internal fun nonBidSummary(
  nbr: Int?,
  seatNonBids: List<SeatNonBid>
): String? {
  val parts = mutableListOf<String>()

  nbr?.let { code ->
    parts += "NBR: $code (${code.nbrName()})"
  }

  if (seatNonBids.isNotEmpty()) {
    // Each seat contributes one entry per non-bid, and a null seat name or impression id prints as
    // unknown.
    val seatParts = seatNonBids.flatMap { seat ->
      seat.nonBids.map { nonBid ->
        val seatName = seat.seat ?: "unknown"
        val impId = nonBid.impId ?: "unknown"
        "$seatName=${nonBid.statusCode.statusName()} (${nonBid.statusCode}) for $impId"
      }
    }

    // Seats with empty non-bid lists add nothing, so seatParts can be empty even though
    // seatNonBids is not.
    if (seatParts.isNotEmpty()) {
      parts += "Seat non-bids: ${seatParts.joinToString(", ")}"
    }
  }

  // Gives null instead of an empty string when there is neither an NBR nor any seat entry.
  return parts.joinToString(". ").takeIf { it.isNotEmpty() }
}

/**
 * Unlisted codes map to "Unknown" instead of throwing.
 */
internal fun Int.nbrName(): String {
  return when (this) {
    0 -> "UnknownError"
    1 -> "TechnicalError"
    2 -> "InvalidRequest"
    3 -> "KnownWebSpider"
    4 -> "SuspectedNonHumanTraffic"
    5 -> "ProxyIP"
    6 -> "UnsupportedDevice"
    7 -> "BlockedPublisher"
    8 -> "UnmatchedUser"
    9 -> "DailyReaderCapMet"
    10 -> "DailyDomainCapMet"
    else -> "Unknown"
  }
}

/**
 * Like nbrName, unlisted status codes map to "Unknown".
 */
internal fun Int.statusName(): String {
  return when (this) {
    0 -> "NoBid"
    100 -> "Error"
    101 -> "Timeout"
    103 -> "BidderUnreachable"
    300 -> "Rejected"
    301 -> "BelowFloor"
    303 -> "CategoryMappingInvalid"
    304 -> "BelowDealFloor"
    351 -> "CreativeSizeNotAllowed"
    352 -> "CreativeNotSecure"
    else -> "Unknown"
  }
}
