package com.jalvofen.panda.ui.welcome.onboarding

/**
 * The onboarding screens; [OnboardingState.flow] puts them in order for the current answers.
 */
enum class OnboardingStep {
    WELCOME,
    ROLE,
    EDUCATION,
    SOURCE,
    SUBJECTS,
    GOAL,
    EXAM,
    DATE,
    EP_VALUE,
    SOCIAL,
    SNAP,
    MODELS,
    TUTOR,
    AIO,
    SUBJECT_VALUE,
    WRITING,
}
