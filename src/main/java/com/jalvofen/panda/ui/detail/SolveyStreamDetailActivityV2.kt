package com.jalvofen.panda.ui.detail

/**
 * Changing these string values changes the key every user of these constants reads.
 */
const val GL_MAX_SIZE = "gl_max_size"
const val MM_KV_SOLVE_ID = "mmkvSolveId"
