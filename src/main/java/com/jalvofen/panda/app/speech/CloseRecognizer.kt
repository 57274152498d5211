/*
 * Closes the manager's recognizer when one is set; a null recognizer is skipped and any exception
 * from close propagates.
 */
package com.jalvofen.panda.app.speech

private fun SpeechRecognitionManager.closeRecognizer() {
    recognizer?.close()
}
