package com.jalvofen.panda.ui.detail.v9

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * V9 Solving Data containing all solution content
 */
@Keep
data class V9SolvingData(
    @SerializedName("answer_chemistry_pic")
    val answerChemistryPic: V9AnswerChemistryPic?,
    
    @SerializedName("final_answer")
    val finalAnswer: V9FinalAnswer?,
    
    @SerializedName("questions_step_style")
    val questionsStepStyle: V9QuestionsStepStyle?,
    
    @SerializedName("animated_illustration")
    val animatedIllustration: V9AnimatedIllustration? = null,
    
    @SerializedName("video_entry")
    val videoEntry: V9VideoEntry? = null,
    
    @SerializedName("image_gallery")
    val imageGallery: V9ImageGallery? = null
)
