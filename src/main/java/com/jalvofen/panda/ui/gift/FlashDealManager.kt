/*
 * Decides whether to offer a timed promotion. It reads a stored end time, asks the view model for
 * the user's purchases, and acts only when they include product id 8000001. If the stored end time
 * is 0, it sets an end 30 minutes from now, saves it and opens the Flutter promo page at once.
 * Otherwise, while that end is still ahead, it starts the countdown view and makes a tap on the
 * view open the page. Before opening the page, it asks Flutter to refresh user info.
 */
package com.jalvofen.panda.ui.gift

import com.idlefish.flutterboost.FlutterBoostRouteOptions
import com.jalvofen.panda.app.manager.FlutterMethodChannelManager
import com.jalvofen.panda.app.util.CacheUtil
import com.jalvofen.panda.app.util.FlutterManager
import java.util.Calendar
import kotlin.jvm.internal.Ref

class FlashDealManager(private val viewModel: FlashDealViewModel) {

    fun checkAndShowFlashDeal(giftCountdownView: GiftCountdownView) {
        // Kept in a Ref so the purchase callback and the click listener read and update one shared
        // value.
        val flashDealEndTime = Ref.LongRef()
        flashDealEndTime.element = CacheUtil.flashDealEndTime
        viewModel.userPurchList { purchList ->
            val purchMap = purchList.associateBy { it.productId }
            if (purchMap.keys.contains("8000001")) {
                if (flashDealEndTime.element == 0L) {
                    val calendar = Calendar.getInstance()
                    calendar.add(Calendar.MINUTE, 30)
                    flashDealEndTime.element = calendar.timeInMillis
                    CacheUtil.flashDealEndTime = flashDealEndTime.element
                    showFlutterDealDialog(flashDealEndTime.element)
                } else {
                    val timeDiff = flashDealEndTime.element - System.currentTimeMillis()
                    // If the end time has passed, nothing happens: the countdown is not shown and
                    // the stored value stays as it is.
                    if (timeDiff > 0) {
                        giftCountdownView.setEndTime(flashDealEndTime.element)

                        giftCountdownView.setOnClickListener {
                            var endTime = flashDealEndTime.element
                            if (endTime == 0L) {
                                val calendar = Calendar.getInstance()
                                calendar.add(Calendar.MINUTE, 30)
                                endTime = calendar.timeInMillis
                                CacheUtil.flashDealEndTime = endTime
                            }
                            showFlutterDealDialog(endTime)
                        }
                    }
                }
            }
        }
    }

    private fun showFlutterDealDialog(endTime: Long) {
        // The Flutter page gets the end time in whole seconds, e.g. 90500 ms becomes 90.
        val options = FlutterBoostRouteOptions.Builder().pageName("limitedTimePromo")
            .arguments(mapOf("isPresent" to true, "data" to mapOf("endTime" to endTime / 1000, "frame" to "CGRect.zero")))
            .build()
        FlutterMethodChannelManager.callFlutterMethod("refreshUserInfo")
        FlutterManager.open(options)
    }

}
