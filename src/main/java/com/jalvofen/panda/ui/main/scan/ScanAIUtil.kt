/*
 * Runs TensorFlow Lite detectors on an image file and returns one rectangle in the original
 * image's pixel coordinates. Each entry point first decodes the file and scales it to 640x640. It
 * then packs normalized RGB floats into a direct buffer, runs an interpreter built from a
 * memory-mapped asset, and reads a [1][300][6] output whose index 4 is the confidence. The
 * full-page path takes the highest-confidence row directly, while the two crop paths turn rows
 * into DetectionBox values, prune them with optimizeBoxes and then take the best survivor. All
 * three close their interpreter in finally and return null on decode failure, when no row passes
 * the threshold, or on any exception.
 */
package com.jalvofen.panda.ui.main.scan

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.RectF
import com.jalvofen.libbase.util.LogUtils
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.MappedByteBuffer
import java.nio.channels.FileChannel
import org.tensorflow.lite.Interpreter

/**
 * Holds no fields, so calls share no state; each detection call builds and closes its own
 * Interpreter.
 */
object ScanAIUtil {
    /**
     * Center-based box in the model's coordinate units: x and y are the center, w and h the full
     * width and height; optimizeBoxes reads it through toCorners and area.
     */
    data class DetectionBox(
        val x: Float,
        val y: Float,
        val w: Float,
        val h: Float,
        val confidence: Float,
        val classId: Int
    ) {
        /**
         * 将中心点坐标转换为四角坐标
         * @return [x1, y1, x2, y2] 四角坐标数组（归一化）
         */
        fun toCorners(): FloatArray {
            // Half the size is subtracted from and added to the center; e.g. center (0.5, 0.5)
            // with w 0.2 and h 0.4 gives [0.4, 0.3, 0.6, 0.7].
            val x1 = x - w / 2
            val y1 = y - h / 2
            val x2 = x + w / 2
            val y2 = y + h / 2
            return floatArrayOf(x1, y1, x2, y2)
        }

        /**
         * 计算框的面积
         * @return 面积（归一化）
         */
        val area: Float
            get() = w * h
    }

    /**
     * 计算两个框之间的交集面积
     * @param box1 四角坐标 [x1, y1, x2, y2]
     * @param box2 四角坐标 [x1, y1, x2, y2]
     * @return 交集面积（归一化）
     */
    fun intersectionArea(box1: FloatArray, box2: FloatArray): Float {
        // The overlap takes the larger left and top edges and the smaller right and bottom edges;
        // e.g. [0, 0, 0.4, 0.4] and [0.2, 0.2, 0.6, 0.6] overlap in [0.2, 0.2, 0.4, 0.4], area
        // 0.04.
        val x1 = Math.max(box1[0], box2[0])
        val y1 = Math.max(box1[1], box2[1])
        val x2 = Math.min(box1[2], box2[2])
        val y2 = Math.min(box1[3], box2[3])
        // Disjoint boxes give a reversed overlap rectangle, so 0 is returned instead of a negative
        // product, or a positive one when both axes are reversed.
        if (x2 < x1 || y2 < y1) return 0f
        return (x2 - x1) * (y2 - y1)
    }

    /**
     * 判断一个框是否完全包含在另一个框内
     * @param smallBox 四角坐标 [x1, y1, x2, y2]
     * @param bigBox 四角坐标 [x1, y1, x2, y2]
     * @return 是否包含
     */
    fun isContainedIn(smallBox: FloatArray, bigBox: FloatArray): Boolean {
        // Edges compare inclusively, so two identical boxes each count as contained in the other;
        // optimizeBoxes then treats duplicates as candidates for removal.
        return smallBox[0] >= bigBox[0] && // x1
                smallBox[1] >= bigBox[1] && // y1
                smallBox[2] <= bigBox[2] && // x2
                smallBox[3] <= bigBox[3]
        // y2
    }

    /**
     * 从assets加载TFLite模型文件。
     *
     * @param context 上下文。
     * @param modelPath 模型文件路径。
     * @return 内存映射的模型文件。
     * @throws IOException 如果模型文件不存在或无法读取。
     */
    @Throws(IOException::class)
    fun loadModelFile(context: Context, modelPath: String): MappedByteBuffer {
        // openFd only works for assets stored uncompressed in the package; the mapping covers just
        // this asset's byte range via startOffset and declaredLength, and it stays valid after use
        // closes the descriptor, stream and channel.
        return context.assets.openFd(modelPath).use { fileDescriptor ->
            FileInputStream(fileDescriptor.fileDescriptor).use { inputStream ->
                inputStream.channel.use { channel ->
                    channel.map(FileChannel.MapMode.READ_ONLY, fileDescriptor.startOffset, fileDescriptor.declaredLength)
                }
            }
        }
    }

    /**
     * 启动整页扣题识别算法（full_page模型）。
     * 检测整页题目并返回置信度最高的检测框区域。
     *
     * @param context 上下文。
     * @param imagePath 输入图片路径。
     * @return 检测结果框（如果未检测到任何框则返回null）。
     */
    @SuppressLint("DefaultLocale")
    fun detectFullPageFloat16(context: Context, imagePath: String): RectF? {
        // Fixes the model asset to the float16 full-page file and otherwise behaves exactly like
        // detectFullPage.
        return detectFullPage(context, imagePath, "tflite/full_page_float16.tflite")
    }

    /**
     * 启动整页扣题识别算法，可选择模型。
     *
     * @param context 上下文。
     * @param imagePath 输入图片路径。
     * @param modelPath 模型文件路径。
     * @return 检测结果框（如果未检测到任何框则返回null）。
     */
    @SuppressLint("DefaultLocale")
    fun detectFullPage(context: Context, imagePath: String, modelPath: String): RectF? {
        // Declared outside try so finally can close it on every exit; it is still null on the
        // early returns, which happen before any model is loaded.
        var interpreter: Interpreter? = null
        try {
            // 1. 读取图片并获取尺寸信息
            val originalBitmap = BitmapFactory.decodeFile(imagePath)
            // decodeFile gives null for a missing or undecodable file; returning here avoids
            // loading the model at all.
            if (originalBitmap == null || originalBitmap.width <= 0 || originalBitmap.height <= 0) {
                LogUtils.debugInfo("ScanAIUtil", "整页拍: 图片加载失败")
                return null
            }

            // 记录原图尺寸
            val originalWidth = originalBitmap.width
            val originalHeight = originalBitmap.height
            LogUtils.debugInfo("ScanAIUtil", "整页拍原图尺寸: ${originalWidth}x${originalHeight}")

            // 2. 处理图片：缩放至640x640
            val resizedBitmap = Bitmap.createScaledBitmap(originalBitmap, 640, 640, true)

            // 3. 准备输入（NHWC格式，浮点32位）
            val inputBuffer =
                ByteBuffer.allocateDirect(1 * 640 * 640 * 3 * 4).order(ByteOrder.nativeOrder())

            // 直接将像素值放入输入缓冲区，按RGB顺序并归一化
            for (y in 0 until 640) {
                // The bitmap is stretched to 640x640 without keeping its aspect ratio, and pixels
                // are written row by row as three floats each, filling exactly 640*640*3*4 =
                // 4,915,200 bytes.
                for (x in 0 until 640) {
                    val pixelValue = resizedBitmap.getPixel(x, y)
                    val r = Color.red(pixelValue) / 255.0f
                    val g = Color.green(pixelValue) / 255.0f
                    val b = Color.blue(pixelValue) / 255.0f
                    inputBuffer.putFloat(r)
                    inputBuffer.putFloat(g)
                    inputBuffer.putFloat(b)
                }
            }
            // The puts advanced the position to the end; rewinding lets the interpreter read from
            // the first byte.
            inputBuffer.rewind()

            // 4. 准备模型输出（[1][300][6]数组）
            val outputBuffer = Array(1) { Array(300) { FloatArray(6) } }

            // 5. 加载并运行模型
            interpreter = Interpreter(loadModelFile(context, modelPath))
            // Results are written into outputBuffer; a failure while loading or running lands in
            // the catch and yields null.
            interpreter!!.run(inputBuffer, outputBuffer)

            // 6. 解析输出：获取置信度最高的检测框
            var bestBox: RectF? = null
            // Every accepted row has confidence of at least 0.2, so the first accepted row always
            // replaces this starting value.
            var maxConfidence = -1.0f

            // 定义置信度阈值
            val allConf = 0.2f

            // Each row is read as [x1, y1, x2, y2, confidence, ...]; index 5 is not used on this
            // path, and a confidence of exactly 0.2 is still accepted.
            for (i in 0 until 300) {
                val detection = outputBuffer[0][i]
                val confidence = detection[4]

                // 过滤低置信度检测
                if (confidence < allConf) continue

                // 提取原始坐标：x1, y1, x2, y2，并限制在0-640之间
                val x1 = detection[0].coerceIn(0f, 640f)
                val y1 = detection[1].coerceIn(0f, 640f)
                val x2 = detection[2].coerceIn(0f, 640f)
                val y2 = detection[3].coerceIn(0f, 640f)

                // 确保坐标为左上角和右下角，处理可能的颠倒情况
                val left = Math.min(x1, x2)
                // Min and max order the corners so that left <= right and top <= bottom even when
                // a row lists them swapped.
                val top = Math.min(y1, y2)
                var right = Math.max(x1, x2)
                var bottom = Math.max(y1, y2)

                // 右下角坐标不超过1
                if (right > 1f) right = 1f
                if (bottom > 1f) bottom = 1f

                // 计算640x640尺度下的像素坐标
                val px1 = left * 640
                // Normalized values are multiplied by 640 to get pixels in the resized image; e.g.
                // 0.25 becomes 160.
                val py1 = top * 640
                val px2 = right * 640
                val py2 = bottom * 640

                // Only a strictly higher confidence replaces the current best, so on ties the
                // earliest row wins.
                if (confidence > maxConfidence) {
                    bestBox = RectF(px1, py1, px2, py2)
                    maxConfidence = confidence
                }
            }

            // Reached when all 300 rows fell below the threshold.
            if (bestBox == null) {
                LogUtils.debugInfo("ScanAIUtil", "整页拍: 未检测到任何框")
                return null
            }

            LogUtils.debugInfo("ScanAIUtil", "整页拍 bestBox: $bestBox")

            // 计算原图到640×640图片的缩放因子（原图尺寸 / 640）
            val xScale = originalWidth.toFloat() / 640
            // Separate factors undo the non-uniform stretch; e.g. a 1280x960 photo gives xScale 2
            // and yScale 1.5, so [160, 100, 480, 500] maps to [320, 150, 960, 750].
            val yScale = originalHeight.toFloat() / 640
            // 将坐标从640×640图片映射回原图
            return RectF(
                bestBox.left * xScale,
                bestBox.top * yScale,
                bestBox.right * xScale,
                bestBox.bottom * yScale
            )
        } catch (e: Exception) {
            // Every failure, including a missing asset or a model error, collapses to the same
            // null a caller sees for an empty result.
            e.printStackTrace()
            LogUtils.debugInfo("ScanAIUtil", "整页拍算法异常：" + e.message)
            return null
        } finally {
            // Releases the interpreter's native resources whether the method returned normally or
            // threw.
            interpreter?.close()
        }
    }


    /**
     * optimize_boxes：去除不合理包含关系的框
     * @param boxes 原始检测框列表，支持作为参数输入
     * @return 去除不合理包含关系后的框列表
     */
    fun optimizeBoxes(boxes: List<DetectionBox>): List<DetectionBox> {
        // Greedy pruning in list order: each kept box i collects every other kept box j that
        // contains it or covers more than half of i's own area. Box i is dropped if any such j has
        // equal or higher confidence; otherwise all those j are dropped. Marks take effect during
        // the scan, so the outcome depends on input order.
        if (boxes.isEmpty()) {
            return emptyList()
        }

        // 标记哪些框应该被移除
        val shouldRemove = BooleanArray(boxes.size)

        // 先初始化所有框为不移除
        for (i in shouldRemove.indices) {
            shouldRemove[i] = false
        }

        // 遍历每个框，检查是否应该被移除
        for (i in boxes.indices) {
            // Boxes already marked are neither examined here nor used as candidates below, so a
            // removed box can no longer knock out others.
            if (shouldRemove[i]) continue

            val currentBox = boxes[i]
            val currentBoundary = currentBox.toCorners()
            val currentConfidence = currentBox.confidence

            // 使用列表记录需要比较的框
            val boxesToCompare = ArrayList<Pair<Int, Float>>() // <索引, 置信度>

            // 收集所有可能与当前框有关系的框
            var hasCandidates = false
            for (j in boxes.indices) {
                if (i == j || shouldRemove[j]) continue

                val otherBox = boxes[j]
                val otherBoundary = otherBox.toCorners()
                val otherConfidence = otherBox.confidence

                // 计算交集面积
                val interArea = intersectionArea(currentBoundary, otherBoundary)
                val currentArea = currentBox.area

                // 检查是否满足移除条件
                val isContained = isContainedIn(currentBoundary, otherBoundary)
                // Overlap is divided by the current box's area, not by the union; e.g. a 0.1x0.1
                // box (area 0.01) with overlap 0.006 scores 0.6 and qualifies. A zero-area current
                // box gives NaN, which fails the test, or Infinity, which passes.
                val iou = interArea / currentArea

                // The test is one-sided: it checks whether the current box sits inside or mostly
                // under the other box, not the reverse.
                val meetsCondition =
                    (isContained || iou > 0.5f)

                if (meetsCondition) {
                    boxesToCompare.add(Pair(j, otherConfidence))
                    hasCandidates = true
                }
            }

            // Whenever hasCandidates is true the list is non-empty, so maxByOrNull returns a pair.
            if (hasCandidates) {
                // 找到置信度最大的候选框
                val maxPair = boxesToCompare.maxByOrNull { it.second }

                if (maxPair != null) {
                    // E.g. current 0.7 against candidates 0.6 and 0.8: the max is 0.8, so the
                    // current box goes and both candidates stay; at 0.9 both candidates are
                    // removed instead.
                    val maxConfidence = maxPair.second

                    // 决定是移除当前框还是其他框
                    if (currentConfidence <= maxConfidence) {
                        // 当前框置信度更低，标记为移除
                        shouldRemove[i] = true
                    } else {
                        // 当前框置信度更高，移除所有候选框
                        for (pair in boxesToCompare) {
                            // Candidates are removed even when they have qualifying relations with
                            // other boxes that are not yet examined.
                            shouldRemove[pair.first] = true
                        }
                    }
                }
            }
        }

        // 收集所有未被标记移除的框
        val result = ArrayList<DetectionBox>()
        // Survivors keep their original relative order, which the callers' tie-breaking depends
        // on.
        for (i in boxes.indices) {
            if (!shouldRemove[i]) {
                result.add(boxes[i])
            }
        }

        return result
    }


    /**
     * 启动AI识别算法（缩放到640）。
     *
     * @param context 上下文。
     * @param imagePath 输入图片路径。
     * @return 检测结果框（如果未检测到任何框则返回null）。
     */
    @SuppressLint("DefaultLocale")
    fun startAICrop(context: Context, imagePath: String): RectF? {
        var interpreter: Interpreter? = null
        try {
            // 1. 读取图片
            val originalBitmap = BitmapFactory.decodeFile(imagePath)
            if (originalBitmap == null || originalBitmap.width <= 0 || originalBitmap.height <= 0) {
                return null
            }

            // 记录原图尺寸
            val originalWidth = originalBitmap.width
            val originalHeight = originalBitmap.height
            LogUtils.debugInfo("OCR识别", "原图尺寸: ${originalWidth}x${originalHeight}")

            // 直接缩放至640*640
            val resizedBitmap = Bitmap.createScaledBitmap(originalBitmap, 640, 640, true)

            // 2. 准备输入（NHWC格式，浮点32位）
            val inputBuffer =
                ByteBuffer.allocateDirect(1 * 640 * 640 * 3 * 4).order(ByteOrder.nativeOrder())

            // 直接将像素值放入输入缓冲区，按RGB顺序并归一化
            for (y in 0 until 640) {
                for (x in 0 until 640) {
                    val pixelValue = resizedBitmap.getPixel(x, y)
                    val r = Color.red(pixelValue) / 255.0f
                    val g = Color.green(pixelValue) / 255.0f
                    val b = Color.blue(pixelValue) / 255.0f
                    inputBuffer.putFloat(r)
                    inputBuffer.putFloat(g)
                    inputBuffer.putFloat(b)
                }
            }
            inputBuffer.rewind()

            // 3. 准备模型输出（[1][300][6]数组）
            val outputBuffer = Array(1) { Array(300) { FloatArray(6) } }

            // 4. 加载并运行模型
            interpreter = Interpreter(loadModelFile(context, "tflite/single_float32.tflite"))
            // Uses the single float32 model; preprocessing and output shape match detectFullPage.
            interpreter.run(inputBuffer, outputBuffer)

            // 5. 解析输出：获取置信度最高的检测框（使用中心点+宽高格式）
            var bestBox: DetectionBox? = null // 初始化为中心点+宽高格式
            var maxConfidence = -1f


            // 保存所有检测到的框
            val allBoxes: MutableList<DetectionBox> = ArrayList()

            // 遍历所有检测结果
            for (i in 0..299) {
                val detection = outputBuffer[0][i] // 获取第i个框的6个值

                // Only confidence strictly above 0.2 is accepted here, whereas detectFullPage also
                // keeps exactly 0.2.
                val confidence = detection[4]


                // 只处理置信度大于0.2的框
                if (confidence > 0.2f) {
                    // 提取原始坐标：x1, y1, x2, y2 (归一化坐标)
                    var x1 = detection[0]
                    // Corners are used exactly as emitted, with no clamping or reordering, and
                    // re-expressed as center plus size; e.g. (0.2, 0.3)-(0.6, 0.9) becomes center
                    // (0.4, 0.6) with size 0.4x0.6.
                    var y1 = detection[1]
                    var x2 = detection[2]
                    var y2 = detection[3]
                    // The class id is truncated from the float and carried along, but it plays no
                    // part in pruning or selection.
                    val classId = detection[5].toInt()

                    // 将四角坐标转换为中心点+宽高格式 (归一化坐标)
                    val centerX = (x1 + x2) / 2f
                    val centerY = (y1 + y2) / 2f
                    val width = x2 - x1
                    val height = y2 - y1

                    // 创建DetectionBox对象并添加到列表中
                    allBoxes.add(DetectionBox(centerX, centerY, width, height, confidence, classId))
                }
            }


            // 检查是否有检测到的框
            if (allBoxes.isEmpty()) {
                LogUtils.debugInfo("OCR识别", "未检测到任何框")
                return null
            }

            // 记录检测到的框数量
            LogUtils.debugInfo("OCR识别", "检测到${allBoxes.size}个框")

            // 对所有框进行去除不合理包含关系的优化
            val optimizedBoxes = optimizeBoxes(allBoxes)


            // 检查优化后是否有框
            if (optimizedBoxes.isEmpty()) {
                LogUtils.debugInfo("OCR识别", "optimize_boxes后无框")
                return null
            }

            LogUtils.debugInfo("OCR识别", "optimize_boxes后剩余${optimizedBoxes.size}个框")


            // 从优化后的框中选择置信度最高的框
            for (i in optimizedBoxes.indices) {
                // Strict comparison keeps the first of equally confident boxes in optimized order.
                val box = optimizedBoxes[i]
                if (box.confidence > maxConfidence) {
                    maxConfidence = box.confidence
                    bestBox = box
                }
            }
            if (bestBox == null) return null

            // 调试日志：记录最终选择的框信息（中心点+宽高格式）
            // 将中心点坐标和宽高保留三位小数
            val centerXStr = String.format("%.3f", bestBox.x)
            // These strings only feed the log; String.format uses the device's default locale, so
            // the decimal separator may be a comma.
            val centerYStr = String.format("%.3f", bestBox.y)
            val widthStr = String.format("%.3f", bestBox.w)
            val heightStr = String.format("%.3f", bestBox.h)
            val confidenceStr = String.format("%.3f", bestBox.confidence)

            LogUtils.debugInfo(
                "OCR识别",
                "最佳框(归一化): x=${centerXStr}, y=${centerYStr}, w=${widthStr}, h=${heightStr}, conf=${confidenceStr}"
            )

            // 转换为640*640图片上的坐标
            val imageSize = 640f
            // px1 and py1 hold the center, px2 and py2 the width and height, all in 640-pixel
            // units; e.g. center 0.5 with w 0.25 gives 320 and 160.
            val px1 = bestBox.x * imageSize
            val py1 = bestBox.y * imageSize
            val px2 = bestBox.w * imageSize
            val py2 = bestBox.h * imageSize

            // 转换为左上角和右下角坐标
            val left640 = (px1 - px2 / 2).coerceAtLeast(0f)
            // Each edge is the center plus or minus half the size, clamped only on its outer side;
            // e.g. center 320 with width 160 gives 240..400, and center 20 with width 80 gives
            // -20, raised to 0, and 60.
            val top640 = (py1 - py2 / 2).coerceAtLeast(0f)
            val right640 = (px1 + px2 / 2).coerceAtMost(640f)
            val bottom640 = (py1 + py2 / 2).coerceAtMost(640f)

            // 计算缩放因子
            // 检测结果相对于640*640的图像，所以用原图尺寸除以640
            val xScale = originalWidth.toFloat() / 640;
            // As in detectFullPage, each axis gets its own factor because the resize to 640x640
            // ignored the aspect ratio.
            val yScale = originalHeight.toFloat() / 640;

            // 将坐标从640*640图片映射回原图
            val finalBox = RectF(
                left640 * xScale,
                top640 * yScale,
                right640 * xScale,
                bottom640 * yScale
            );

            // DEBUG: 记录坐标转换前后的值（将数据保留一位小数）
            val left640Str = String.format("%.1f", left640)
            val top640Str = String.format("%.1f", top640)
            val right640Str = String.format("%.1f", right640)
            val bottom640Str = String.format("%.1f", bottom640)

            // Logs the box before and after rescaling, which allows checking the mapping by hand.
            LogUtils.debugInfo("OCR识别", "640坐标: [$left640Str, $top640Str, $right640Str, $bottom640Str]")
            LogUtils.debugInfo(
                "OCR识别",
                "原图坐标: [${
                    String.format("%.1f", finalBox.left)
                }, ${
                    String.format("%.1f", finalBox.top)
                }, ${
                    String.format("%.1f", finalBox.right)
                }, ${
                    String.format("%.1f", finalBox.bottom)
                }]"
            )


            // Coordinates are in pixels of the decoded original bitmap.
            return finalBox
        } catch (e: Exception) {
            e.printStackTrace()
            // Concatenating the exception uses its toString, so the log shows the exception class
            // as well as its message.
            LogUtils.debugInfo("OCR识别", "算法识别异常：" + e)
            return null
        } finally {
            // Runs after the return value is computed, on every path, including an exception.
            interpreter?.close()
        }
    }

    /**
     * 启动AI识别算法（使用float16模型）。
     *
     * @param context 上下文。
     * @param imagePath 输入图片路径。
     * @return 检测结果框（如果未检测到任何框则返回null）。
     */
    fun startAICropFor16(context: Context, imagePath: String): RectF? {
        var interpreter: Interpreter? = null
        try {
            // 1. 读取图片
            val originalBitmap = BitmapFactory.decodeFile(imagePath)
            if (originalBitmap == null || originalBitmap.width <= 0 || originalBitmap.height <= 0) {
                return null
            }

            // 记录原图尺寸
            val originalWidth = originalBitmap.width
            val originalHeight = originalBitmap.height

            // 直接缩放至640*640
            val resizedBitmap = Bitmap.createScaledBitmap(originalBitmap, 640, 640, true)

            // 保存缩放后的640*640图片，格式为png
            val imageFile = File(imagePath)
            // Writes the resized bitmap as <input name without extension>_flite16.png in the
            // input's folder, e.g. page.jpg gives page_flite16.png, overwriting any existing file.
            // A write error throws into the catch, and the method then returns null without
            // detecting.
            val baseDir = imageFile.parentFile
            val baseName = imageFile.nameWithoutExtension
            val suffix = "_flite16.png"
            val finalFile = File(baseDir, baseName + suffix)

            // 保存为PNG格式
            FileOutputStream(finalFile).use { outputStream ->
                resizedBitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream)
            }

            // 2. 准备输入（NHWC格式，浮点32位）
            val inputBuffer =
                ByteBuffer.allocateDirect(1 * 640 * 640 * 3 * 4).order(ByteOrder.nativeOrder())

            // 直接将像素值放入输入缓冲区，按RGB顺序并归一化
            for (y in 0 until 640) {
                for (x in 0 until 640) {
                    val pixelValue = resizedBitmap.getPixel(x, y)
                    val r = Color.red(pixelValue) / 255.0f
                    val g = Color.green(pixelValue) / 255.0f
                    val b = Color.blue(pixelValue) / 255.0f
                    inputBuffer.putFloat(r)
                    inputBuffer.putFloat(g)
                    inputBuffer.putFloat(b)
                }
            }
            inputBuffer.rewind()

            // 3. 准备模型输出（[1][300][6]数组）
            val outputBuffer = Array(1) { Array(300) { FloatArray(6) } }

            // 4. 加载并运行模型
            interpreter = Interpreter(loadModelFile(context, "tflite/single_float16.tflite"))
            // Uses the float16 model, while still feeding the same float32 input buffer built
            // above.
            interpreter.run(inputBuffer, outputBuffer)

            // 5. 解析输出：获取置信度最高的检测框（使用中心点+宽高格式）
            var bestBox: DetectionBox? = null // 初始化为中心点+宽高格式
            var maxConfidence = -1f


            // 保存所有检测到的框
            val allBoxes: MutableList<DetectionBox> = ArrayList()

            // 遍历所有检测结果
            for (i in 0..299) {
                val detection = outputBuffer[0][i] // 获取第i个框的6个值

                // Threshold, corner-to-center conversion and class truncation are the same as in
                // startAICrop.
                val confidence = detection[4]


                // 只处理置信度大于0.2的框
                if (confidence > 0.2f) {
                    // 提取原始坐标：x1, y1, x2, y2 (归一化坐标)
                    var x1 = detection[0]
                    var y1 = detection[1]
                    var x2 = detection[2]
                    var y2 = detection[3]
                    val classId = detection[5].toInt()

                    // 将四角坐标转换为中心点+宽高格式 (归一化坐标)
                    val centerX = (x1 + x2) / 2f
                    val centerY = (y1 + y2) / 2f
                    val width = x2 - x1
                    val height = y2 - y1

                    // 创建DetectionBox对象并添加到列表中
                    allBoxes.add(DetectionBox(centerX, centerY, width, height, confidence, classId))
                }
            }


            // 检查是否有检测到的框
            if (allBoxes.isEmpty()) {
                return null
            }

            // 对所有框进行去除不合理包含关系的优化
            val optimizedBoxes = optimizeBoxes(allBoxes)


            // 检查优化后是否有框
            if (optimizedBoxes.isEmpty()) {
                return null
            }

            // 从优化后的框中选择置信度最高的框
            for (i in optimizedBoxes.indices) {
                // Strict comparison again keeps the first box on equal confidence.
                val box = optimizedBoxes[i]
                if (box.confidence > maxConfidence) {
                    maxConfidence = box.confidence
                    bestBox = box
                }
            }

            if (bestBox == null) return null
            // The counts are logged only once a best box exists, so no log line records the early
            // null returns above.
            LogUtils.debugInfo(
                "OCR识别",
                "float16检测到" + allBoxes.size +
                        "个框，optimize_boxes后剩余" + optimizedBoxes.size + "个框"
            )

            // 调试日志：记录最终选择的框信息（中心点+宽高格式）
            LogUtils.debugInfo("OCR识别", "最佳框float16: x=${bestBox.x}, y=${bestBox.y}, w=${bestBox.w}, h=${bestBox.h}, conf=${bestBox.confidence}")

            // 转换为640*640图片上的坐标
            val imageSize = 640f
            // From here on the mapping back to original pixels is the same as in startAICrop.
            val px1 = bestBox.x * imageSize
            val py1 = bestBox.y * imageSize
            val px2 = bestBox.w * imageSize
            val py2 = bestBox.h * imageSize

            // 转换为左上角和右下角坐标
            val left640 = (px1 - px2 / 2).coerceAtLeast(0f)
            val top640 = (py1 - py2 / 2).coerceAtLeast(0f)
            val right640 = (px1 + px2 / 2).coerceAtMost(640f)
            val bottom640 = (py1 + py2 / 2).coerceAtMost(640f)

            // 计算缩放因子
            // 检测结果相对于640*640的图像，所以用原图尺寸除以640
            val xScale = originalWidth.toFloat() / 640
            val yScale = originalHeight.toFloat() / 640

            // 将坐标从640*640图片映射回原图
            val finalBox = RectF(
                left640 * xScale,
                top640 * yScale,
                right640 * xScale,
                bottom640 * yScale
            )

            return finalBox
        } catch (e: Exception) {
            e.printStackTrace()
            // The catch covers the PNG write as well as model loading and inference.
            LogUtils.debugInfo("OCR识别", "算法识别异常float16：" + e)
            return null
        } finally {
            // Closing here also covers the case where the PNG write threw before the interpreter
            // was created.
            interpreter?.close()
        }
    }
}
