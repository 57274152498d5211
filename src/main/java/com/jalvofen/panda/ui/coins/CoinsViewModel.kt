/*
 * Keeps the user's coin balance and coin flags in CacheUtil, in sync with the server, through
 * request calls on apiService and entryApiService. refreshCoinsInfo fetches the coin info map and
 * passes it to updateCoins, which writes the cache and logs an analytics event. addUserCoins and
 * collectRewardCoins both call refreshCoinsInfo after a successful request, so the cached balance
 * reflects the server. isCoinMode returns false, so getSolveModel always picks the ad model.
 */
package com.jalvofen.panda.ui.coins

import android.util.Log
import com.jalvofen.libbase.util.LogUtils
import com.jalvofen.libbase.viewmodel.BaseViewModel
import com.jalvofen.libbaseimpl.ext.request
import com.jalvofen.panda.analytics.FirebaseLogger
import com.jalvofen.panda.app.network.addCommonParts
import com.jalvofen.panda.app.network.apiService
import com.jalvofen.panda.app.network.entryApiService
import com.jalvofen.panda.app.util.ABTest
import com.jalvofen.panda.app.util.CacheUtil
import com.jalvofen.panda.ui.detail.SolveModel
import com.jalvofen.panda.user.manager.UserManager

class CoinsViewModel : BaseViewModel() {

    fun isCoinMode(): Boolean {

        return false
    }

    //新用户赠送金币数
    fun getNewUserCoins(): Int {
        return 0
    }

    /**
     * Maps a mode code to bonus coins: 0 and -1 give 0, and any other value, such as 1, gives 20.
     */
    fun getUserModeCoins(coinMode: Int): Int {
        return when (coinMode) {
            0, -1 -> 0
            else -> 20
        }
    }

    fun getSolveModel(): String {
        return if (isCoinMode()) SolveModel.COINS.type else SolveModel.AD.type
    }

    /**
     * Delegates with 0, so it always returns 0, and that is the addCoins value built in
     * updateCoins.
     */
    fun getUserModeCoins(): Int {
        return getUserModeCoins(0)
    }


    //检测当前用户模式是否合法
    @Deprecated("已弃用,新版见 isCoinMode 方法")
    fun isCoinModelLegal(): Boolean {

        // True only when the cache says coins mode is open and no purchase is flagged.
        return CacheUtil.isUserHasOpenCoinsMode && !CacheUtil.isUserHasPurchase
    }

    //当前金币数是否足够解题
    fun canResolve(): Boolean {
        // Equal values pass; for example, 25 cached coins against a cost of 25 returns true, while
        // 24 returns false.
        return CacheUtil.coinsCount >= CacheUtil.diamondRuleConsumCoins
    }

    //按场景增加金币,失败后重试,超过3次回调错误
    fun addUserCoins(
        coins: Int = 0,
        uuid: String,
        retryCount: Int = 0,
        callback: (Number) -> Unit = { },
        errorCallBack: (Throwable) -> Unit = { }
    ) {
        // retryCount starts at 0 and each failure recurses with retryCount + 1, so the request
        // runs for counts 0 through 3 (four attempts in all) before errorCallBack fires once.
        if (retryCount > 3) {
            LogUtils.debugInfo("JetpackMvvm", "addUserCoins: 重试超过了3次")
            errorCallBack(Exception("重试超过了3次"))
            return
        }
        // Params are rebuilt on each retry; the scene falls back to the REWARDED scene when
        // fromValue returns null, and deviceId is an empty string when userInfo is null.
        val params = addCommonParts(
            mapOf(
                "scene" to (CoinsScene.fromValue(coins)
                    ?: CoinsScene.REWARDED.scene),
                "deviceId" to (UserManager.userInfo?.userId ?: ""),
                "uuid" to uuid
            )
        )
        // Success clears needPauseRefresh, reloads the balance, then passes the requested coins to
        // callback rather than an amount from the server.
        request(
            block = {
                entryApiService.addUserCoinNumber(params)
            },
            success = {
                needPauseRefresh = false
                refreshCoinsInfo()
                callback(coins)
            },
            error = {
                needPauseRefresh = false
                addUserCoins(coins, uuid, retryCount + 1, callback, errorCallBack)
                it.printStackTrace()
            }
        )
    }


    /**
     * Outside code can only read this; it is written in updateCoins and in the addUserCoins
     * callbacks.
     */
    var needPauseRefresh = false
        private set


    val KEY_IS_SHOW_NEW_USER_COIN = "key_is_show_new_user_coin"

    fun openUserCoinsMode(
        callback: () -> Unit = { }
    ) {
        // Success marks coins mode open in the cache before invoking callback; on failure it only
        // logs, and callback is never called.
        request(
            block = {
                apiService.openUserCoinsMode(
                    addCommonParts(
                        mapOf()
                    )
                )
            },
            success = {
                CacheUtil.isUserHasOpenCoinsMode = true
                callback()
            },
            error = {
                LogUtils.debugInfo("JetpackMvvm", "openUserCoinsMode: $it")
            }
        )
    }

    fun refreshCoinsInfo(){
        // Errors are ignored; the success map goes to updateCoins with needPauseRefresh defaulting
        // to false.
        request(
            block = {
                apiService.coinsInfo(
                    addCommonParts(mapOf())
                )
            },
            success = {
                //enabled: 是否开启有脑币系统
                //hasPurchase: 今天是否进入了付费节点
                //hasFirstAd: 今天是否首看了广告
                //coins: 有脑币数量
                updateCoins(it)
            },
            error = {
            })
    }


    /**
     * Hits the same endpoint as refreshCoinsInfo but reads only hasPurchase, treating a missing or
     * non-Boolean value as false; callback is skipped on error.
     */
    fun getPurchaseInfo(
        callback: (Boolean) -> Unit = {}
    ) {
        request(block = {
            apiService.coinsInfo(
                addCommonParts(mapOf())
            )
        },
            success = {
                val hasPurchase = it["hasPurchase"] as? Boolean ?: false
                LogUtils.debugInfo("getPurchaseInfo: hasPurchase: $hasPurchase")
                CacheUtil.isUserHasPurchase = hasPurchase
                callback(hasPurchase)
            },
            error = {
                Log.d("JetpackMvvm", "getUserCoinsInfo: $it")
            })
    }

    /**
     * Callback gets true when any returned purchase has productId "8000001"; on error it is not
     * called.
     */
    fun checkHasGiftPurch(callback: (Boolean) -> Unit = {}) {
        request(block = {
            apiService.userPurchList(
                addCommonParts(
                    mapOf(
                        "purchaseType" to "comsumable",
                        "abTest" to ABTest.subscribeOnStr()
                    )
                )
            )
        },
            success = {
                callback(it.associateBy { it.productId }.keys.contains("8000001"))
            },
            error = {
                Log.d("JetpackMvvm", "userPurchList: $it")
            })
    }

    fun updateCoins(
        coinsInfo: Map<String, Any>, needPauseRefresh: Boolean = false
    ) {
        // Stored first, so every plain refresh resets the flag to false.
        this.needPauseRefresh = needPauseRefresh
        val hasFirstAd = coinsInfo["hasFirstAd"] as? Boolean ?: false //今天是否首看了广告
        val hasPurchase = coinsInfo["hasPurchase"] as? Boolean ?: false // 今天是否进入了付费节点
        val isEnabled = coinsInfo["enabled"] as? Boolean ?: false //是否开启有脑币系统
        // Missing or negative coins become 0; for example, -5 gives 0, and 12.7 as a Double
        // becomes 12 through toInt.
        val coins = when {
            (coinsInfo["coins"] as? Number)?.toInt() ?: 0 >= 0 -> (coinsInfo["coins"] as? Number)?.toInt() ?: 0
            else -> 0
        }
        var params = mapOf(
            "hasFirstAd" to hasFirstAd,
            "coins" to coins,
            "hasPurchase" to hasPurchase,
            "addCoins" to getUserModeCoins()
        )
        // Only ever sets the flag to true; a false value from the server leaves the cached value
        // as it was.
        if (isEnabled) {
            CacheUtil.isUserHasOpenCoinsMode = true
        }
        // Records the earned reward in the cache only when the server reports the first ad as
        // seen.
        if (hasFirstAd) CacheUtil.setUserEarnedReward()
        CacheUtil.coinsCount = coins
        LogUtils.debugInfo("updateCoins: hasPurchase: $hasPurchase")
        CacheUtil.isUserHasPurchase = hasPurchase
        LogUtils.debugInfo("updateCoins: coins: $coins")
        // Logs the new balance on every update, including refreshes where it has not changed.
        FirebaseLogger.logEvent("Free_Coins", mapOf("coin" to coins))
    }

    // 参数说明:
    // - coins: Int，表示获得的金币数量
    // - callback: (Number) -> Unit，表示到账金币时的回调函数
    // 返回值说明:
    // - 该函数没有返回值，但是会执行一系列的操作，包括向服务器发送请求、刷新金币信息等
    @Deprecated("已弃用,新版见 addUserCoins 方法")
    fun collectRewardCoins(
        coins: Int = 0,
        isFirstAd: Boolean = CacheUtil.isFirstUserEarnedReward(),
        callback: (Number) -> Unit = { }
    ) {
        val isFirstUserEarnedReward = isFirstAd
        // A coins value of 0 picks 75 for the first rewarded ad and 25 otherwise; any nonzero
        // value, such as 40, is sent as is.
        val rewardCoins = when (coins) {
            0 -> if (isFirstUserEarnedReward) 75 else 25
            else -> coins
        }
        val rewardKey = "coins"
        val params = addCommonParts(
            mapOf(
                rewardKey to rewardCoins,
                "isFirstAd" to isFirstUserEarnedReward
            )
        )
        // Success refreshes the balance and returns rewardCoins to callback; failures are silent.
        request(block = { apiService.collectCoins(params) }, success = {
            refreshCoinsInfo()
            callback(rewardCoins)
        }, error = { })
    }

    //展示激励视频成功
    fun showRewardedVideoSuccess(callback: (Number) -> Unit = { }) {
    }
}
