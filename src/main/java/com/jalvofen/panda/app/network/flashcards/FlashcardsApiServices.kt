package com.jalvofen.panda.app.network.flashcards

/** Property form of [getFlashcardsApiService]. */
val flashcardsApiService: FlashcardsApiService get() = getFlashcardsApiService()
