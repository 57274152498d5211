package com.jalvofen.web.enhance.business

import java.io.IOException

/** Thrown when a call's session is missing or no longer current; [code] goes to the page. */
class BusinessHttpAuthException(val code: String) : IOException(code)
