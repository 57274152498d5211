package com.jalvofen.panda.ui.appweb

/**
 * Pages the web container opens. [path] is relative to the H5 origin; [gateKey] names the
 * destination in access gates and refresh reasons; [defaultEntry] is the entry reported when the
 * caller names none.
 */
enum class AppWebDestination(
    val path: String,
    val container: String,
    val gateKey: String,
    val injectsAppData: Boolean = true,
    val supportsNativePayment: Boolean = false,
    val requiresSubscription: Boolean = false,
    val defaultEntry: String = "home",
) {
    TUTOR("home/app/whiteboard-tutor", "tutor", "tutor", supportsNativePayment = true),
    MINI_GAMES("mini-games/home", "mini_games", "mini_games"),
    WRITING_HUMANIZER("home/ai-humanizer", "writing", "writing", supportsNativePayment = true),
    WRITING_DETECTOR("home/ai-detector", "writing", "writing_detector", supportsNativePayment = true),

    /** An activity page opened from a trusted link; it has no path of its own. */
    LINK("", "link", "link", injectsAppData = false),
    ;

    fun isWriting(): Boolean = container == "writing"

    companion object {
        fun fromName(name: String?): AppWebDestination? = entries.firstOrNull { it.name == name }
    }
}
