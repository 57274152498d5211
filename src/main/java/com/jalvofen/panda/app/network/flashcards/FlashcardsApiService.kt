/*
 * Declares the flashcards HTTP endpoints as Retrofit suspend calls: listing decks, and deleting a
 * deck or an exam prediction by id.
 */
package com.jalvofen.panda.app.network.flashcards

import com.jalvofen.panda.data.model.bean.FlashcardsDeckList
import com.jalvofen.panda.data.model.bean.FlashcardsResponse
import retrofit2.Response
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

interface FlashcardsApiService {
    /**
     * Retrofit omits null query arguments, so only tag is always sent, and it defaults to ACTIVE.
     */
    @GET("v8/decks/list")
    suspend fun getDeckList(
        @Query("tag") tag: String = "ACTIVE",
        @Query("page") page: Int? = null,
        @Query("limit") limit: Int? = null,
        @Query("keywords") keywords: String? = null,
        @Query("showOnboarding") showOnboarding: Int? = null,
    ): FlashcardsResponse<FlashcardsDeckList>

    /**
     * Wrapped in Response so callers can check the HTTP status even when the body is empty.
     */
    @DELETE("v1/decks/{id}")
    suspend fun deleteDeck(@Path("id") id: String): Response<FlashcardsResponse<Unit?>>

    @DELETE("v1/exam-predictions/pub/{id}")
    suspend fun deleteExamPrep(@Path("id") id: String): Response<FlashcardsResponse<Unit?>>
}
