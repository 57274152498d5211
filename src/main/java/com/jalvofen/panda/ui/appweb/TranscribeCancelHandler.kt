package com.jalvofen.panda.ui.appweb

import okhttp3.Call

/** Cancels an active transcription request when the waiting continuation is cancelled. */
internal class TranscribeCancelHandler(private val call: Call) : (Throwable?) -> Unit {
  /**
   * Any cause cancels the call; cancelling an already finished OkHttp call does nothing.
   */
  override fun invoke(cause: Throwable?) = call.cancel()
}
