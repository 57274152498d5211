/*
 * Picks the history render strategy once, from a single Boolean flag.
 */
package com.jalvofen.panda.ui.detail.v9.render.strategy

import com.jalvofen.panda.ui.detail.v9.render.bridge.TexBridgeAdapter
import com.jalvofen.panda.ui.detail.v9.render.mapper.CompatSolveContentMapper

object RenderStrategyFactory {
    fun create(
        useCompatRenderer: Boolean,
        host: HistoryRenderHost,
        texBridgeAdapter: TexBridgeAdapter,
        solveContentMapper: CompatSolveContentMapper
    ): RenderStrategy {
        // Both collaborators are required even when the flag is false, although
        // LegacyRenderStrategy receives only the host.
        return if (useCompatRenderer) {
            CompatRenderStrategy(
                host = host,
                texBridgeAdapter = texBridgeAdapter,
                solveContentMapper = solveContentMapper
            )
        } else {
            LegacyRenderStrategy(host)
        }
    }
}
