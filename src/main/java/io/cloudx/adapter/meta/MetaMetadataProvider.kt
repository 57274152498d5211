package io.cloudx.adapter.meta

// --- Adapter & SDK Version Constants ---
/**
 * Adapter version for Meta Audience Network integration.
 */
internal const val AdapterVersion = "3.2.0"

/**
 * Meta Audience Network SDK version this adapter is built against.
 */
internal const val MetaSdkVersion = "6.21.0"
