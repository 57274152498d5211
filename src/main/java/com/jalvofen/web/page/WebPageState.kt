package com.jalvofen.web.page

/** Life of the document a [WebPageContainer] shows. */
enum class WebPageState { INITIALIZING, LOADING, READY, RECOVERING, FAILED, DISPOSED }
