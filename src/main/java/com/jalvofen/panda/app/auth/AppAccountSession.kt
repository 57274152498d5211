package com.jalvofen.panda.app.auth

import com.google.firebase.auth.FirebaseAuth
import com.jalvofen.panda.user.manager.UserManager

/**
 * 统一说明「业务侧当前用户是谁」：
 * - **有效 userId**：有业务 UserInfo，已真实登录，且当前 Firebase 用户 uid 与之一致。
 * - **未登录**：无有效 userId。
 */
object AppAccountSession {

    /** 当前应参与「按用户隔离」的 uid；无则 null */
    fun currentUid(): String? {
        val info = UserManager.userInfo ?: return null
        val id = info.userId
        if (id.isNullOrBlank()) return null
        if (!UserManager.isRealLoggedIn()) return null
        // A stored userId is not enough on its own: the current Firebase uid must equal it,
        // otherwise null.
        return if (FirebaseAuth.getInstance().currentUser?.uid == id) id else null
    }

    fun isCurrentUser(uid: String): Boolean =
        uid.isNotBlank() && currentUid() == uid
}
