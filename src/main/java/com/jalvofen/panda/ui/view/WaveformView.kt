/*
 * Draws an animated row of rounded bars whose heights follow an audio level. Callers set the level
 * through update or handleVolume, which are ignored unless running is true, so startAnimation must
 * come first. A Choreographer callback runs advanceFrame once per frame and then redraws.
 * advanceFrame passes the level through a sliding-window peak, normalisation, a square-root boost
 * and smoothing, then shapes the bars with a centre bulge, a moving sine wave and random jitter.
 * Detaching from the window stops the callback.
 */
package com.jalvofen.panda.ui.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.Choreographer
import android.view.View
import kotlin.math.abs
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt
import kotlin.random.Random

class WaveformView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    // ------------------- 配置参数 -------------------
    private val barCount = 32 // 柱子总数，可根据需求调整
    private val density = context.resources.displayMetrics.density
    private val barWidth = 4f * density // 每根柱子宽度
    private val barGap = 4f * density // 柱子之间的固定间隔
    private val cornerRadius = 2f * density // 胶囊圆角半径（barWidth/2）
    private val minBarHeight = 4f * density // 最小高度
    private val maxBarHeight = 36f * density // 最大高度（可按需调整）

    // 滑动窗口平滑相关
    private val historySize = 20 // 滑动窗口：记录最近 N 帧
    /**
     * A ring buffer of recent levels. Seeding it with 0.001 keeps the window maximum positive
     * before real samples arrive.
     */
    private val history = FloatArray(historySize) { 0.001f }
    private var writeIndex = 0
    private var sampleCount = 0
    private var peakLevel = 0.01f // 自适应动态范围（避免静音/小声被顶满）
    private var smoothedLevel = 0f

    // 每根柱子的当前高度
    private val barHeights = FloatArray(barCount) { 6f * density }

    // 画笔 / 矩形复用
    private val barPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.parseColor("#007AFF") // 蓝色主色
        style = Paint.Style.FILL
    }
    private val barRect = RectF()

    // 音量输入
    private var currentLevel = 0.01f // 0 ~ 1，外部持续更新
    private val random = Random(System.currentTimeMillis())

    // Choreographer 驱动
    private var running = false
    private val choreographer = Choreographer.getInstance()
    /**
     * The callback re-posts itself only while running, so stopAnimation's removal and the flag
     * both end the loop.
     */
    private val frameCallback = object : Choreographer.FrameCallback {
        override fun doFrame(frameTimeNanos: Long) {
            if (running) {
                advanceFrame()
                invalidate()
                choreographer.postFrameCallback(this)
            }
        }
    }

    /**
     * 每帧更新：集成滑动窗口平滑 → 自适应动态范围 → 非线性增益 → 波形渲染 → 轻抖动
     */
    private fun advanceFrame() {
        // 滑动窗口写入当前帧音量，并维护快速动态范围（peakLevel）
        history[writeIndex % historySize] = currentLevel
        writeIndex++
        if (sampleCount < historySize) sampleCount++
        var windowMax = 0.001f
        // Only the filled slots are scanned; after 20 frames this is the whole buffer.
        for (i in 0 until sampleCount) {
            if (history[i] > windowMax) windowMax = history[i]
        }
        // 让包络更快追上峰值，但仍可慢慢回落
        peakLevel = peakLevel * 0.95f
        // The peak decays by 5% each frame but cannot fall below the loudest of the last 20
        // samples, or below 0.01 after clamping.
        if (windowMax > peakLevel) peakLevel = windowMax
        peakLevel = peakLevel.coerceIn(0.01f, 1.0f)

        // 以峰值包络做归一（拓宽动态范围），再做非线性增益
        val baseline = (currentLevel / peakLevel).coerceIn(0f, 1f)
        // Example: level 0.1 with peak 0.4 gives 0.25, boosted to 0.5; starting from 0, smoothing
        // then moves the value to 0.075.
        val boosted = sqrt(baseline).coerceIn(0f, 1f)
        // 指数平滑
        smoothedLevel = smoothedLevel * 0.85f + boosted * 0.15f

        val level = smoothedLevel
        val midIndex = (barCount - 1) / 2f

        // 整体增益
        val liveBoost = 24f // 强增益，动态范围更大
        // At density 2, a smoothed level of 0.5 gives 0.5·24·2 + 12 = 36px before shaping.
        val maxHeight = level * liveBoost * density + density * 6f

        val time = System.nanoTime() / 1_000_000_000.0

        for (i in 0 until barCount) {
            val distance = abs(i - midIndex)
            // With 32 bars, midIndex is 15.5. Edge bars get 0, which is clamped to 0.15; bars 15
            // and 16 get about 0.97, giving a factor of about 0.98.
            val normalized = (1f - (distance / midIndex)).toDouble()
            val plumpFactor = normalized.pow(0.5).toFloat().coerceIn(0.15f, 1f)

            // Time is in seconds, so the wave shifts along the bars as frames pass and moves each
            // bar by up to ±4dp.
            val primaryWave = sin((i + time) * 1.5)
            val primaryOffset = (primaryWave * 4 * density).toFloat()

            // 随机抖动：模拟”活”感
            val jitter = random.nextFloat() * 2f * density - density * 1f

            var targetHeight = maxHeight * plumpFactor + primaryOffset + jitter
            // Jitter of ±1dp is added; the result is clamped to the 4dp–36dp range.
            targetHeight = targetHeight.coerceIn(minBarHeight, maxBarHeight)

            // 几乎无惯性，直接贴近目标高度
            barHeights[i] = targetHeight
        }
    }

    // ------------------- 生命周期 -------------------
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        stopAnimation()
    }

    // ------------------- 测量 -------------------
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The desired width is 32 bars of 4dp plus 31 gaps of 4dp, which is 252dp plus padding.
        val desiredWidth = ((paddingStart + paddingEnd) + barCount * barWidth + (barCount - 1) * barGap).toInt()
        val desiredHeight = (maxBarHeight + paddingTop + paddingBottom).toInt()
        val width = resolveSize(desiredWidth, widthMeasureSpec)
        val height = resolveSize(desiredHeight, heightMeasureSpec)
        setMeasuredDimension(width, height)
    }

    // ------------------- 绘制 -------------------
    override fun onDraw(canvas: Canvas) {
        val totalWidth = barCount * barWidth + (barCount - 1) * barGap
        // The bar group is centred in the measured width, and each bar in the measured height.
        val startX = (measuredWidth - totalWidth) / 2f
        val centerY = measuredHeight / 2f

        for (i in 0 until barCount) {
            val left = startX + i * (barWidth + barGap)
            val height = barHeights[i]
            val top = centerY - height / 2f
            val right = left + barWidth
            val bottom = top + height

            barRect.set(left, top, right, bottom)
            canvas.drawRoundRect(barRect, cornerRadius, cornerRadius, barPaint)
        }
    }

    // ------------------- 公共方法 -------------------

    /** 开始动画 */
    fun startAnimation() {
        if (running) return
        running = true
        // 重置窗口与包络，避免上一次状态把需要显示的值顶死
        history.fill(0.001f)
        writeIndex = 0
        sampleCount = 0
        peakLevel = 0.01f
        smoothedLevel = 0f
        currentLevel = 0.01f
        barHeights.fill(6f * density)
        choreographer.postFrameCallback(frameCallback)
    }

    /** 停止动画 */
    fun stopAnimation() {
        running = false
        choreographer.removeFrameCallback(frameCallback)
        // Redraws with the bar heights from the last frame, which are not reset here.
        invalidate()
    }

    /** 外部持续调用，传入归一化 dB（0 ~ 1）。 */
    fun update(decibel: Float) {
        if (!running) return
        currentLevel = decibel.coerceIn(0f, 1f)
    }

    /** 外部持续调用，传入 0 ~ 100 的音量级别。 */
    fun handleVolume(newVolume: Int) {
        if (!running) return
        // For example, 50 maps to 0.5; values over 100 clamp to 1.
        currentLevel = (newVolume / 100f).coerceIn(0f, 1f)
    }
}
