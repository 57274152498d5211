package com.jalvofen.panda.app.ad

/** Method for callbacks to OnShowAdCompleteListener in UI classes.  */
interface OnShowAdCompleteListener {
    /**
     * Called after an app open ad is dismissed or fails to show.
     */
    fun onShowAdComplete()
}
