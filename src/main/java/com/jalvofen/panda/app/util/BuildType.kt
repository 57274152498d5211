package com.jalvofen.panda.app.util

/**
 * Build flavour; AppConstantInfo derives the NetEnvironment from it.
 */
enum class BuildType {
    DEBUG,
    STAGING,
    RELEASE,
    ONLINE
}
