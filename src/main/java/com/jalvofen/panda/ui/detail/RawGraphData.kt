package com.jalvofen.panda.ui.detail

/**
 * Graph payload parsed from a `<graph>…</graph>` block of the V9 stream: the same JSON shape as
 * [GraphData] (axisType, coordSystem, commands, latex_expressions …).
 */
typealias RawGraphData = GraphData
