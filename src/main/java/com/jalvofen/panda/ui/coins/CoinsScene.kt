package com.jalvofen.panda.ui.coins

/**
 * The scene the server books added coins under, told apart by the amount each grants (75 for the
 * first rewarded ad, 25 for later ones, as CoinsViewModel.collectRewardCoins pays them).
 */
enum class CoinsScene(val coins: Int, val scene: String) {
    FIRST_REWARDED(75, "first_rewarded"),
    REWARDED(25, "rewarded");

    companion object {
        /** The scene of an amount, or null when no scene grants it. */
        fun fromValue(coins: Int): String? = entries.firstOrNull { it.coins == coins }?.scene
    }
}
