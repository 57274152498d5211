package com.jalvofen.libbase.viewmodel

import androidx.lifecycle.ViewModel
import com.jalvofen.libbase.callback.livedata.event.EventLiveData

/**
 * Base of the screens' view models. The screen built on it shows and hides its loading dialog
 * when [loadingChange] posts.
 */
open class BaseViewModel : ViewModel() {

    val loadingChange: UiLoadingChange by lazy { UiLoadingChange() }

    inner class UiLoadingChange {
        /** Posts the message of the loading dialog to show. */
        val showDialog by lazy { EventLiveData<String>() }

        /** Posts to close the loading dialog. */
        val dismissDialog by lazy { EventLiveData<Boolean>() }
    }
}
