/*
 * Adapts the policy's allowedAsset check into a URL predicate function.
 */
package com.jalvofen.panda.ui.examprep

private class AllowedAssetFilter(private val policy: ExamPrepHostPolicy) :
    (String) -> Boolean {
    override fun invoke(url: String): Boolean = policy.allowedAsset(url)
}
