/*
 * Login entry points, each mapped to a lowercase raw string value.
 */
package com.jalvofen.panda.app.manager

enum class LoginInFrom(val rawValue: String) {
    GUIDE("guide"), HOME("home"), TUTOR("tutor"), CLAIM("claim"), ME("me"), MAIN("main")
}
