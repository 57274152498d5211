/*
 * Adapts the policy's trustedPage check into a URL predicate function.
 */
package com.jalvofen.panda.ui.examprep

private class TrustedPageFilter(private val policy: ExamPrepHostPolicy) :
    (String) -> Boolean {
    override fun invoke(url: String): Boolean = policy.trustedPage(url)
}
