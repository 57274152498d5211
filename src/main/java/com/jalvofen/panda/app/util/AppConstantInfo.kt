/*
 * Keeps a process-wide debug flag and build type set by init, and derives the network environment
 * from the build type. The environment is computed on its first read and then cached, so calling
 * init after that read does not change it; only setNetEnvironment replaces it.
 */
package com.jalvofen.panda.app.util

object AppConstantInfo {

    private var debug = false                                                                               //是否是debug模式
    var buildType = BuildType.RELEASE
        private set

    fun init(debug: Boolean = false,buildType: BuildType = BuildType.RELEASE) {
        this.debug = debug
        this.buildType = buildType
    }

    private var cachedNetEnvironment: NetEnvironment? = null

    /**
     * The first call maps the build type and caches the result. For example, STAGING gives
     * RELEASE_TEST, and both RELEASE and ONLINE give RELEASE.
     */
    fun getNetEnvironment(): NetEnvironment {
        if (cachedNetEnvironment == null) {
            cachedNetEnvironment = when (buildType) {
                BuildType.DEBUG -> NetEnvironment.LOCAL
                BuildType.STAGING -> NetEnvironment.RELEASE_TEST
                BuildType.RELEASE -> NetEnvironment.RELEASE
                BuildType.ONLINE -> NetEnvironment.RELEASE
            }
        }
        return cachedNetEnvironment!!
    }

    /**
     * Overrides the build-type mapping for every later read, whether or not getNetEnvironment has
     * already run.
     */
    fun setNetEnvironment(net: NetEnvironment){
        cachedNetEnvironment = net
    }

    fun isDebug(): Boolean {
        return debug
    }

    /** Property forms of [getNetEnvironment] and [isDebug], function form of [buildType]. */
    val netEnvironment: NetEnvironment
        @JvmName("netEnvironmentValue") get() = getNetEnvironment()
    val isDebug: Boolean
        @JvmName("isDebugValue") get() = debug

    @JvmName("buildTypeValue")
    fun getBuildType(): BuildType = buildType
}
