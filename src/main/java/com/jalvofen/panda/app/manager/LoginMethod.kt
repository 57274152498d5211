/*
 * Lists sign-in types with their string tags; emailLink's tag is "email_link".
 */
package com.jalvofen.panda.app.manager

/**
 * 登录类型
 */
enum class LoginMethod(val method: String) {
    apple("apple"),
    google("google"),
    facebook("facebook"),
    email("email"),
    emailLink("email_link"),
    qrcode("qrcode"),
}
