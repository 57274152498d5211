/*
 * Picks the testimonial reviews that the onboarding screen shows, based on the user's onboarding
 * answers. Three hard-coded groups of English reviews are combined according to the study
 * category. The exam-prep goal overrides the category with a set built from localized string
 * resources. forState is the only entry point, and every branch returns five reviews, so the
 * screen always gets the same count.
 */
package com.jalvofen.panda.ui.welcome.onboarding

import android.content.Context
import com.jalvofen.panda.R

/**
 * Static social-proof reviews shown during onboarding, chosen from the onboarding [state]
 * (goal, then study category).
 */
object OnboardingReviews {

    /**
     * One testimonial card. avatar is a drawable resource id, the strings are displayed as
     * written, and body already carries its own quotation marks.
     */
    data class Review(
        val avatar: Int,
        val author: String,
        val identity: String,
        val title: String,
        val body: String,
    )

    /**
     * These hard-coded English reviews lead the business list, and the first one also fills one
     * slot of the fallback mix.
     */
    private val business = listOf(
        Review(
            R.drawable.ob_avatar_futurecfo_amy, "@BalanceSheetPro", "(Finance Major)", "Verifiable Financial Logic",
            "\"Finally, an app that handles balance sheets correctly! The steps are so clear I can verify every calculation.\"",
        ),
        Review(
            R.drawable.ob_avatar_internlife_dan, "@WorkStudyHero", "(Economics)", "Cuts Study Time in Half",
            "\"Explains data trends instantly. It cuts my study time in half so I can juggle work and school.\"",
        ),
        Review(
            R.drawable.ob_avatar_bizanalystsarah, "@CaseDeckQueen", "(MBA Candidate)", "Aced My Case Study",
            "\"Structured my SWOT analysis in seconds. It really made me sound professional in presentations.\"",
        ),
    )

    /**
     * These hard-coded English reviews lead the medicine list, and the first one also fills one
     * slot of the fallback mix.
     */
    private val medicine = listOf(
        Review(
            R.drawable.ob_avatar_medstudent_chloe, "@AnatomyNotes", "(Pre-Med)", "Instant Flashcards from PDFs",
            "\"Instantly turned my 50-page PDF into Flashcards. Hands down the best spaced-repetition tool ever.\"",
        ),
        Review(
            R.drawable.ob_avatar_usmle_crusher, "@BoardPrepGrind", "(Residency Applicant)", "Aligned with USMLE Logic",
            "\"Aligns perfectly with USMLE logic and trusted sources. I'm fully confident using it for board prep.\"",
        ),
        Review(
            R.drawable.ob_avatar_drtobe_james, "@FutureClinician", "(Medical School)", "Clinical Context & Visuals",
            "\"Scanned the diagram and explained clinical correlations. Helped me visualize metabolic pathways.\"",
        ),
    )

    /**
     * The general reviews lead the fallback list, and their first two entries pad the business and
     * medicine lists out to five.
     */
    private val general = listOf(
        Review(
            R.drawable.ob_avatar_smartcookie101, "@SourceChecker", "(PhD Candidate)", "Transparent Logic & Sources",
            "\"Shows sources and step-by-step logic, not just answers. Essential for 100% accuracy.\"",
        ),
        Review(
            R.drawable.ob_avatar_studywithjess, "StudyNightOwl", "(Grad Student)", "Insane Scan Accuracy",
            "\"The scan accuracy is insane. It handles complex diagrams and messy handwriting perfectly.\"",
        ),
        Review(
            R.drawable.ob_avatar_alex_straighta, "@TopOfClassKid", "(Student, NYU)", "Boosted my GPA significantly",
            "\"Went from failing to top of my class. It doesn't just give answers; it teaches me HOW to think.\"",
        ),
    )

    /** Ordered reviews for the onboarding screen based on the user's selections. */
    fun forState(context: Context, state: OnboardingState): List<Review> {
        // Exam-prep reviews come from localized string resources.
        val examPrep = listOf(
            Review(
                R.drawable.ob_avatar_studywithjess,
                context.getString(R.string.ob_social_proof_ep_user1_name),
                context.getString(R.string.ob_social_proof_ep_user1_subtitle),
                context.getString(R.string.ob_social_proof_ep_user1_title),
                context.getString(R.string.ob_social_proof_ep_user1_content),
            ),
            Review(
                R.drawable.ob_avatar_alex_straighta,
                context.getString(R.string.ob_social_proof_ep_user2_name),
                context.getString(R.string.ob_social_proof_ep_user2_subtitle),
                context.getString(R.string.ob_social_proof_ep_user2_title),
                context.getString(R.string.ob_social_proof_ep_user2_content),
            ),
            Review(
                R.drawable.ob_avatar_smartcookie101,
                context.getString(R.string.ob_social_proof_ep_user3_name),
                context.getString(R.string.ob_social_proof_ep_user3_subtitle),
                context.getString(R.string.ob_social_proof_ep_user3_title),
                context.getString(R.string.ob_social_proof_ep_user3_content),
            ),
            Review(
                R.drawable.ob_avatar_bizanalystsarah,
                context.getString(R.string.ob_social_proof_ep_user4_name),
                context.getString(R.string.ob_social_proof_ep_user4_subtitle),
                context.getString(R.string.ob_social_proof_ep_user4_title),
                context.getString(R.string.ob_social_proof_ep_user4_content),
            ),
            Review(
                R.drawable.ob_avatar_internlife_dan,
                context.getString(R.string.ob_social_proof_ep_user5_name),
                context.getString(R.string.ob_social_proof_ep_user5_subtitle),
                context.getString(R.string.ob_social_proof_ep_user5_title),
                context.getString(R.string.ob_social_proof_ep_user5_content),
            ),
        )
        // The goal is checked before the category, so an exam-prep user sees these five localized
        // reviews whatever category they picked. The list is still built from the context on every
        // call, even when this branch is not taken.
        if (state.goal == "exam_prep") {
            return examPrep
        }
        // Each branch yields five reviews in display order. For example, business gives its three
        // reviews followed by the first two general ones. Any category other than business or
        // medicine, including unexpected values, gets all three general reviews plus the first
        // business and the first medicine review.
        return when (state.category()) {
            "business" -> business + general.take(2)
            "medicine" -> medicine + general.take(2)
            else -> general + business.take(1) + medicine.take(1)
        }
    }
}
