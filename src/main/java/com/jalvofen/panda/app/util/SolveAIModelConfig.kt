package com.jalvofen.panda.app.util

import com.jalvofen.panda.app.qsViewModel
import com.jalvofen.panda.data.model.bean.MoreAIType

object SolveAIModelConfig {

    fun isMultiModel(modelId: String?): Boolean {
        return MoreAIType.isMultiModel(modelId)
    }

    fun isProModel(modelId: String): Boolean {
        return MoreAIType.isProModel(modelId)
    }

    fun normalizeModelId(modelId: String?): String {
        return MoreAIType.normalizeValue(modelId)
    }

    /**
     * The list order is the order of the returned list. Fennevan is always first, and MultiModel is
     * included only when enableMultiModel is true.
     */
    fun availableModelTypes(enableMultiModel: Boolean): List<MoreAIType> {
        return buildList {
            add(MoreAIType.Fennevan)
            if (enableMultiModel) {
                add(MoreAIType.MultiModel)
            }
            add(MoreAIType.GPT)
            add(MoreAIType.Google)
            add(MoreAIType.Claude)
        }
    }

    fun normalizeRememberedModel(modelId: String?, enableMultiModel: Boolean): String {
        val defaultValue = MoreAIType.Fennevan.value
        // A null or unrecognised id falls back to Fennevan's value.
        val remembered = MoreAIType.fromModelId(modelId) ?: return defaultValue
        if (remembered == MoreAIType.MultiModel && !enableMultiModel) {
            return defaultValue
        }
        // Any other type missing from the available list also falls back. For example, a
        // MultiModel id with the flag off gives Fennevan.
        return if (availableModelTypes(enableMultiModel).contains(remembered)) {
            remembered.value
        } else {
            defaultValue
        }
    }

    fun toRequestDisplayModelId(modelId: String?): String {
        return MoreAIType.toRealValue(modelId)
    }

    fun shouldEnableMultiModelForNewSolve(): Boolean {
        return shouldEnableMultiModelForRenderProtocol(renderProtocolForNewSolve())
    }

    /**
     * Only the exact string "compat_v1" enables multi-model. Null and "legacy_v4" do not.
     */
    fun shouldEnableMultiModelForRenderProtocol(renderProtocol: String?): Boolean {
        return renderProtocol == "compat_v1"
    }

    fun renderProtocolForNewSolve(): String {
        // US users get "compat_v1", so new solves enable multi-model only for them.
        return if (qsViewModel.isUS()) "compat_v1" else "legacy_v4"
    }
}
