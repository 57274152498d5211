/*
 * Fetches the signed-in user's consumable purchases, tagged with the current AB test string, and
 * passes the list to a callback. Requests are skipped when no user is signed in.
 */
package com.jalvofen.panda.ui.gift

import android.util.Log
import com.jalvofen.libbase.viewmodel.BaseViewModel
import com.jalvofen.libbaseimpl.ext.request
import com.jalvofen.panda.app.network.addCommonParts
import com.jalvofen.panda.app.network.apiService
import com.jalvofen.panda.app.util.ABTest
import com.jalvofen.panda.data.model.bean.UserPurch
import com.jalvofen.panda.user.manager.UserManager

class FlashDealViewModel:BaseViewModel(){

    fun userPurchList(callBack: (List<UserPurch>) -> Unit){
        // Without a user there is no request and no callback, so callers must not rely on the
        // callback being called.
        if (UserManager.getUserInfo() == null){
            return
        }

        this.request(
            {
                apiService.userPurchList(
                    mapOf(
                        "purchaseType" to "comsumable",
                        "abTest" to ABTest.subscribeOnStr(),
                    ).addCommonParts()
                )
            },{
                Log.d("JetpackMvvm","userPurchList result: $it")
                callBack(it)
            },{
                // Errors are only logged, and the callback is not invoked, so the caller gets
                // nothing on failure.
                Log.d("JetpackMvvm","userPurchList: $it")

            }
        )

    }
}
