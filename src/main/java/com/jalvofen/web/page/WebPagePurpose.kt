package com.jalvofen.web.page

/** What a container's page is for: shown to the user, loaded ahead, or rendered for printing. */
enum class WebPagePurpose { PAGE, PREFETCH, PRINT }
