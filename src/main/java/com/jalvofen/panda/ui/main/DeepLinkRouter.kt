package com.jalvofen.panda.ui.main

import com.jalvofen.panda.ui.login.qr.QrLoginLink
import java.net.URI
import java.net.URLDecoder

/**
 * 깊은 링크 파서 — 외부로 들어온 URL 을 앱 내부 [Target] 으로 매핑한다.
 *
 * 커스텀 스킴([SCHEMES])과 최상위의 https App Link 호스트([APP_LINK_HOSTS])만 받는다.
 * 모든 진입점은 non-throwing. 잘못된 입력·미지 scheme/host → null.
 * 스킴과 호스트는 소문자로 정규화해 비교한다.
 */
object DeepLinkRouter {

    /** 인식하는 커스텀 URL scheme. */
    val SCHEMES: Set<String> = setOf("exampleapp", "example")

    /** https App Link 로 받는 호스트. */
    val APP_LINK_HOSTS: Set<String> = setOf("link.example", "login-link.example")

    /**
     * [raw] 링크를 라우팅할 내부 대상으로 변환한다. 인식 불가면 `null`.
     *
     * 우선순위:
     * 1. QR 로그인 링크 → [Target.QrLogin].
     * 2. 내부 `deep_link`/`adj_deep_link` 가 라우팅 가능하면 그 대상을 따른다.
     * 3. 그 외 `page` 값(`shop`/`referral`/`scan`), 없거나 모르는 값이면 [Target.Home].
     */
    fun route(raw: String?): Target? = resolveTarget(raw, depth = 0)

    /** [raw] 하나를 파싱해 [Target] 으로 매핑한다 (non-throwing). [route] 의 본체. */
    private fun resolveTarget(raw: String?, depth: Int): Target? {
        val uri = parseUri(raw) ?: return null
        val scheme = uri.scheme?.lowercase() ?: return null
        // 커스텀 스킴이 아니면 최상위(깊이 0)의 https App Link 만 허용
        if (scheme !in SCHEMES) {
            if (depth != 0 || scheme != "https") return null
            if (uri.host?.lowercase() !in APP_LINK_HOSTS) return null
        }
        // 1) QR 로그인 링크 — 최상위 링크에서만 확인한다
        if (depth == 0) {
            val qrLogin = QrLoginLink.parse(uri.toString())
            if (qrLogin != null) return Target.QrLogin
        }
        // 2) 내부 파라미터 폴백 — 깊이 1까지만 재귀(무한 방지).
        if (depth < 1) {
            val nestedParam = getQueryParam(uri, "deep_link") ?: getQueryParam(uri, "adj_deep_link")
            val nested = nestedParam?.let { resolveTarget(it, depth + 1) }
            if (nested != null) return nested
        }
        // 3) `page` 파라미터
        return when (getQueryParam(uri, "page")?.lowercase()) {
            "scan" -> Target.Scan
            "shop" -> Target.Shop
            "referral" -> Target.Referral
            else -> Target.Home
        }
    }

    /** 커스텀 스킴이거나 [APP_LINK_HOSTS] 호스트의 https 링크이면 true. */
    fun isAppLink(raw: String?): Boolean {
        val uri = parseUri(raw) ?: return false
        val scheme = uri.scheme?.lowercase()

        // 1) 커스텀 스킴(화이트리스트)은 바로 허용
        if (scheme in SCHEMES) return true

        // 2) https 는 호스트가 [APP_LINK_HOSTS] 에 있을 때만 허용
        if (scheme == "https" && uri.host?.lowercase() in APP_LINK_HOSTS) return true

        return false
    }

    /** 딥링크로 이동할 앱 내부 대상. */
    sealed interface Target {
        data object Shop : Target
        data object Scan : Target
        data object Referral : Target

        /** 특정 화면 없이 시작 위치로 이동 */
        data object Home : Target

        /** QR 로그인. 온보딩 전에도 이동할 수 있다. */
        data object QrLogin : Target
    }

    /**
     * [target] 으로 이동해도 되는지 판단한다.
     *
     * `onboardingCompleted` 가 거짓이면 [Target.QrLogin] 만 허용한다.
     */
    fun canNavigate(target: Target, onboardingCompleted: Boolean): Boolean {
        if (onboardingCompleted || target == Target.QrLogin) return true
        return false
    }

    // ===================== 내부 helpers =====================

    /** [raw] 안전 파싱 — 길이가 1..2048 밖이거나 실패 시 null. */
    private fun parseUri(raw: String?): URI? {
        if (raw == null || raw.length !in 1..2048) return null
        return runCatching { URI(raw) }.getOrNull()
    }

    /**
     * 쿼리 문자열을 `&` 와 첫 `=` 로 나눠 [key] 의 값을 찾는다.
     *
     * - 키와 값 모두 percent-decode 한 뒤 비교/반환한다.
     * - 값이 비어 있거나 공백뿐이면 null.
     */
    private fun getQueryParam(uri: URI, key: String): String? =
        uri.rawQuery
            .orEmpty()
            .split("&")
            .mapNotNull { pair ->
                val eq = pair.indexOf('=')
                if (eq <= 0) return@mapNotNull null
                decodeUrl(pair.substring(0, eq)) to decodeUrl(pair.substring(eq + 1))
            }
            .firstOrNull { it.first == key }
            ?.second
            ?.takeIf { it.isNotBlank() }

    /** `application/x-www-form-urlencoded` 규칙으로 percent-decode. 실패 시 원문 반환(decode 실패로 딥링크 전체가 죽지 않도록). */
    private fun decodeUrl(value: String): String = runCatching {
        URLDecoder.decode(value, java.nio.charset.StandardCharsets.UTF_8.name())
    }.getOrDefault(value)
}
