/*
 * Implements the user view by reading the flow's current value on every access, so results follow
 * updates with no caching; a null user yields empty strings, zero role and false flags.
 */
package com.jalvofen.panda.user.provider

import com.jalvofen.panda.data.model.bean.UserInfo
import kotlinx.coroutines.flow.StateFlow

class UserInfoDelegate(
    @JvmField val userInfoFlow: StateFlow<UserInfo?>
) : IUserInfoProvider {
    override val userId get() = userInfoFlow.value?.userID ?: ""
    override val userName get() = userInfoFlow.value?.userName ?: ""
    override val email get() = userInfoFlow.value?.email ?: ""
    override val balance get() = userInfoFlow.value?.balance ?: ""
    override val grade get() = userInfoFlow.value?.grade ?: ""
    override val countryCode get() = userInfoFlow.value?.countryCode ?: ""
    override val role get() = userInfoFlow.value?.role ?: 0
    override val isAnonymous get() = userInfoFlow.value?.isAnonymous ?: false
    /**
     * The signed-in flag is numeric: only 1 counts, and a null user gives false.
     */
    override val isSignedIn get() = userInfoFlow.value?.isSignedIn == 1
    // Reads the current value once so both checks see the same user
    override val isValidUser get() = userInfoFlow.value.let { it != null && it.isSignedIn == 1 && !it.isAnonymous }
    override val userIdentity get() = userInfoFlow.value?.identity ?: ""
    override val loginType get() = userInfoFlow.value?.loginType ?: ""

    /** Function forms of [isValidUser] and [userName]. */
    @JvmName("isValidUserNow")
    fun isValidUser(): Boolean = isValidUser

    /**
     * Both JVM names avoid clashing with the getters isValidUser and getUserName that the
     * properties already compile to.
     */
    @JvmName("userNameNow")
    fun getUserName(): String = userName
}
