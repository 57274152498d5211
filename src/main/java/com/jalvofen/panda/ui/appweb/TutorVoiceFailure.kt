/*
 * An IOException carrying a failure code and a stage, which defaults to recognition.
 */
package com.jalvofen.panda.ui.appweb

import java.io.IOException

internal class TutorVoiceFailure(
    val code: String,
    val stage: String = "recognition",
) : IOException(code)
