/*
 * Declares its own FileProvider subclass that adds no behavior.
 */
package com.jalvofen.panda.ui.examprep

import androidx.core.content.FileProvider

class ExamPrepFileProvider : FileProvider()
