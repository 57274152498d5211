/*
 * Deck list payload that keeps owned and shared decks as raw Gson JSON elements.
 */
package com.jalvofen.panda.data.model.bean

import com.google.gson.JsonElement

data class FlashcardsDeckList(
    val decks: List<JsonElement>? = null,
    val sharedWithMe: List<JsonElement>? = null
)
