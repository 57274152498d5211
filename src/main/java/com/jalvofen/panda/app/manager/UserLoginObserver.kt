package com.jalvofen.panda.app.manager

import androidx.lifecycle.Observer
import com.jalvofen.panda.data.model.bean.UserInfo
import com.jalvofen.panda.viewmodel.BillingMethodViewModel

/**
 * On a "key_user_login" event of a real account, re-queries the owned purchases, so that they are
 * verified for the account just signed in.
 */
class UserLoginObserver(private val viewModel: BillingMethodViewModel) : Observer<UserInfo> {
    override fun onChanged(value: UserInfo) {
        if (!value.isAnonymous && viewModel.billingClient.isReady) {
            viewModel.queryInAppPurchases()
            viewModel.querySUBSPurchases()
        }
    }
}
