/*
 * Shows a toast with the string resource telling the user the regeneration limit has been reached.
 */
package com.jalvofen.panda.ui.detail

import com.blankj.utilcode.util.StringUtils
import com.jalvofen.panda.R

internal fun SolveyStreamDetailActivityV2.showMaxRegenerationsToast() {
    showToast(StringUtils.getString(R.string.max_2_regenerations_per_question))
}
