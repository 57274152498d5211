package com.jalvofen.panda.app.util

/**
 * Holder of the legacy OCR screen's bitmap capture; the screen creates it but calls nothing on it.
 */
class CaptureBitmapUtil
