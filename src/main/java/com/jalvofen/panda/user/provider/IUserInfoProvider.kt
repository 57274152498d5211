/*
 * Declares read-only access to the current user's account fields, plus booleans for anonymous,
 * signed-in and valid status.
 */
package com.jalvofen.panda.user.provider

interface IUserInfoProvider {
    val userId: String
    val userName: String
    val email: String
    val balance: String
    val grade: String
    val countryCode: String
    val role: Int
    val isAnonymous: Boolean
    val isSignedIn: Boolean
    val isValidUser: Boolean
    val userIdentity: String
    val loginType: String
}
