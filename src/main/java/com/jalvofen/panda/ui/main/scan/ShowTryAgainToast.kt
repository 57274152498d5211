/*
 * Shows a short try-again toast and does nothing else.
 */
package com.jalvofen.panda.ui.main.scan

import com.blankj.utilcode.util.ToastUtils
import com.jalvofen.panda.R

internal fun showTryAgainToast() {
    ToastUtils.showShort(R.string.try_again)
}
