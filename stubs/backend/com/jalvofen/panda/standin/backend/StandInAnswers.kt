/*
 * Stand-in for the app's server: the answers it gives (solutions, OCR text, tutor replies,
 * transcripts), worked out from what the app sent. Arithmetic and linear equations in one
 * variable are really solved; other questions are answered by restating what was asked.
 */
package com.jalvofen.panda.standin.backend

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.io.ByteArrayInputStream
import javax.imageio.ImageIO
import kotlin.math.abs
import kotlin.math.pow

internal object StandInAnswers {

    class Solution(val question: String, val steps: List<Pair<String, String>>, val answer: String, val model: String, val language: String)

    private val labels = mapOf(
        "en" to listOf("Step", "Answer", "Read the question", "Simplify", "Solve for"),
        "es" to listOf("Paso", "Respuesta", "Lee la pregunta", "Simplifica", "Despeja"),
        "fr" to listOf("Étape", "Réponse", "Lire la question", "Simplifier", "Résoudre pour"),
        "pt" to listOf("Passo", "Resposta", "Leia a pergunta", "Simplifique", "Resolva para"),
        "de" to listOf("Schritt", "Antwort", "Frage lesen", "Vereinfachen", "Auflösen nach"),
        "ja" to listOf("ステップ", "答え", "問題を読む", "簡単にする", "解く"),
        "zh" to listOf("步骤", "答案", "阅读题目", "化简", "求解"),
    )

    fun label(language: String, index: Int) = (labels[language.substringBefore('-').lowercase()] ?: labels.getValue("en"))[index]

    private val sizeNote = Regex(" \\((\\d+x\\d+ px|\\d+ bytes)\\)")

    /** The text a photo stands for: its name and size, the nearest thing to OCR this stand-in has. */
    fun ocr(fileName: String, bytes: ByteArray): String? {
        val image = runCatching { ImageIO.read(ByteArrayInputStream(bytes)) }.getOrNull()
        if (image == null && bytes.isEmpty()) return null
        val size = image?.let { "${it.width}x${it.height} px" } ?: "${bytes.size} bytes"
        return "Photo ${fileName.substringBeforeLast('.')} ($size)"
    }

    fun solve(question: String, model: String, language: String): Solution {
        val steps = mutableListOf(label(language, 2) to question.trim())
        val answer = solveEquation(question, language, steps) ?: solveArithmetic(question, language, steps)
            ?: "${question.trim().split(Regex("\\s+")).take(12).joinToString(" ")} — $model"
        return Solution(question, steps, answer, model, language)
    }

    private fun solveEquation(question: String, language: String, steps: MutableList<Pair<String, String>>): String? {
        // Words of two or more letters are dropped, so "Solve 2x + 3 = 7" leaves "2x + 3 = 7".
        val side = "-?[0-9a-z.()]+(?:\\s*[+\\-*/^]\\s*-?[0-9a-z.()]+)*"
        val match = Regex("($side)\\s*=\\s*($side)").find(question.lowercase().replace(Regex("[a-z]{2,}"), " "))
            ?: return null
        val variable = Regex("[a-z]").findAll(match.value).map { it.value }.distinct().singleOrNull() ?: return null
        val left = Linear.parse(match.groupValues[1], variable) ?: return null
        val right = Linear.parse(match.groupValues[2], variable) ?: return null
        if (abs(left.a - right.a) < 1e-12) return null
        val value = (right.b - left.b) / (left.a - right.a)
        steps += label(language, 3) to "${fmt(left.a - right.a)}$variable = ${fmt(right.b - left.b)}"
        steps += "${label(language, 4)} $variable" to "$variable = ${fmt(value)}"
        return "$variable = ${fmt(value)}"
    }

    private fun solveArithmetic(question: String, language: String, steps: MutableList<Pair<String, String>>): String? {
        // The size note ocr() adds, as in "Photo 8 + 9 (640x480 px)", is no part of the sum.
        val expression = Regex("[0-9(][0-9+\\-*/×÷^().\\s]*[0-9)]").findAll(question.replace(sizeNote, "")).map { it.value.trim() }
            .filter { it.any { c -> c in "+-*/×÷^" } }.maxByOrNull { it.length } ?: return null
        val value = Linear.parse(expression.replace('×', '*').replace('÷', '/'), null)?.takeIf { it.a == 0.0 }?.b ?: return null
        steps += label(language, 3) to "$expression = ${fmt(value)}"
        return fmt(value)
    }

    fun fmt(value: Double): String =
        if (value == Math.rint(value) && abs(value) < 1e15) value.toLong().toString() else "%.6g".format(value).trimEnd('0').trimEnd('.')

    /** a·x + b, enough for linear equations; a product of two x terms is refused. */
    private class Linear(val a: Double, val b: Double) {
        companion object {
            fun parse(text: String, variable: String?): Linear? = runCatching {
                Parser(text.replace(" ", ""), variable).run { expr().also { check(pos == src.length) } }
            }.getOrNull()
        }

        private class Parser(val src: String, val variable: String?) {
            var pos = 0
            fun expr(): Linear {
                var value = term()
                while (pos < src.length && src[pos] in "+-") {
                    val op = src[pos++]
                    val right = term()
                    value = if (op == '+') Linear(value.a + right.a, value.b + right.b) else Linear(value.a - right.a, value.b - right.b)
                }
                return value
            }

            fun term(): Linear {
                var value = power()
                while (pos < src.length && (src[pos] in "*/" || src[pos] == '(' || variable != null && src.startsWith(variable, pos))) {
                    val op = if (src[pos] in "*/") src[pos++] else '*'
                    val right = power()
                    value = if (op == '*') {
                        check(value.a == 0.0 || right.a == 0.0)
                        Linear(value.a * right.b + right.a * value.b, value.b * right.b)
                    } else {
                        check(right.a == 0.0 && right.b != 0.0)
                        Linear(value.a / right.b, value.b / right.b)
                    }
                }
                return value
            }

            fun power(): Linear {
                val base = unary()
                if (pos < src.length && src[pos] == '^') {
                    pos++
                    val exponent = unary()
                    check(base.a == 0.0 && exponent.a == 0.0)
                    return Linear(0.0, base.b.pow(exponent.b))
                }
                return base
            }

            fun unary(): Linear {
                if (src[pos] == '-') { pos++; return unary().let { Linear(-it.a, -it.b) } }
                if (src[pos] == '(') { pos++; return expr().also { check(src[pos++] == ')') } }
                if (variable != null && src.startsWith(variable, pos)) { pos += variable.length; return Linear(1.0, 0.0) }
                val start = pos
                while (pos < src.length && (src[pos].isDigit() || src[pos] == '.')) pos++
                return Linear(0.0, src.substring(start, pos).toDouble())
            }
        }
    }

    // ---- The V9 solve stream, one JSON document per line ----

    private fun line(data: JsonObject, status: Int = 200) = JsonObject().apply {
        addProperty("statusCode", status)
        add("data", data)
    }

    private fun data(vararg pairs: Pair<String, Any?>) = JsonObject().apply {
        pairs.forEach { (key, value) ->
            when (value) {
                null -> Unit
                is Boolean -> addProperty(key, value)
                is JsonElement -> addProperty(key, value.toString())
                else -> addProperty(key, value.toString())
            }
        }
    }

    /** Models that think aloud before answering; the plain ad-supported one does not. */
    private fun thinks(model: String) = model !in setOf("ad", "fast", "")

    fun v9Stream(solution: Solution, imageUrl: String?, answerId: String): Sequence<JsonElement> = sequence {
        yield(line(data("type" to "init", "renderStyle" to "v9")))
        yield(line(data("contentSection" to "ocr", "contentSectionType" to "json", "content" to JsonObject().apply {
            addProperty("questionText", solution.question)
            imageUrl?.let { addProperty("imageUrl", it) }
            addProperty("isImageSolve", imageUrl != null)
            addProperty("autoRotateDegrees", 0)
        })))
        val numeric = solution.steps.size > 1
        yield(line(data("contentSection" to "questionType", "contentSectionType" to "json", "content" to JsonObject().apply {
            addProperty("questionCategory", if (numeric) "science" else "humanities")
            addProperty("realSubject", if (numeric) "math" else "general")
            addProperty("subject", if (numeric) "math" else "general")
            addProperty("isGraph", false)
            addProperty("language", solution.language)
        })))
        if (thinks(solution.model)) {
            yield(line(data("contentSection" to "thinking", "content" to "", "hasFinalAnswer" to false)))
            solution.steps.forEachIndexed { index, (title, _) ->
                yield(line(data("contentSection" to "thinking", "content" to thinking("${solution.model}: $title", "$answerId-t$index"))))
            }
        }
        yield(line(data("contentSection" to "solving", "content" to "")))
        val steps = JsonArray().apply {
            solution.steps.forEachIndexed { index, (title, content) ->
                add(JsonObject().apply {
                    addProperty("number", "${index + 1}")
                    addProperty("title", "${label(solution.language, 0)} ${index + 1}: $title")
                    addProperty("content", content)
                })
            }
        }
        yield(line(data("contentSection" to "solving", "contentType" to "json", "content" to JsonObject().apply {
            add("questions_step_style", JsonObject().apply {
                addProperty("componentId", "$answerId-steps")
                addProperty("componentType", "questions_step_style")
                addProperty("sortId", "1")
                add("data", JsonObject().apply {
                    add("questions", JsonArray().apply {
                        add(JsonObject().apply {
                            addProperty("number", "1")
                            addProperty("title", solution.question)
                            add("steps", steps)
                            addProperty("answer", solution.answer)
                        })
                    })
                })
            })
            add("final_answer", JsonObject().apply {
                addProperty("componentId", "$answerId-final")
                addProperty("componentType", "final_answer")
                addProperty("sortId", "2")
                add("data", JsonObject().apply { addProperty("content", "${label(solution.language, 1)}: ${solution.answer}") })
            })
        })))
        yield(line(data("command" to "done")))
    }

    private fun thinking(text: String, id: String) = JsonObject().apply {
        add("components", JsonArray().apply {
            add(JsonObject().apply {
                addProperty("componentType", "question_thinking")
                addProperty("componentId", id)
                add("data", JsonObject().apply { addProperty("thinking", text) })
            })
        })
    }

    /** A stream that fails at once, as the server reports an unreadable question. */
    fun v9Failure(status: Int, message: String): Sequence<JsonElement> =
        sequenceOf(line(data("contentSection" to "ocr", "content" to message, "errorCode" to status), status))

    /**
     * The older (V2) stream in its "dsl" style: question, steps, final answer, then done. A line
     * naming a section opens it with no text; the text follows in lines without a section (the
     * app adds each line's text to the section it is in, the opening line's too).
     */
    fun v2Stream(solution: Solution): Sequence<JsonElement> = sequence {
        yield(line(data("renderStyle" to "dsl", "renderType" to "step_and_answer", "contentSection" to "question", "content" to "")))
        yield(line(data("content" to solution.question)))
        solution.steps.forEachIndexed { index, (title, content) ->
            // A step's title runs up to its first line break; the rest is the step's body.
            yield(line(data("contentSection" to "question_step_body", "content" to "")))
            yield(line(data("content" to "${label(solution.language, 0)} ${index + 1}: $title")))
            yield(line(data("content" to "\n$content")))
        }
        yield(line(data("contentSection" to "final_answer", "content" to "")))
        yield(line(data("content" to solution.answer)))
        yield(line(data("command" to "done")))
    }

    /** The tutor's reply, streamed as growing text in {"Connect", "Answer"} and ended by done. */
    fun tutorStream(answer: String, connected: Boolean): Sequence<JsonElement> = sequence {
        val words = answer.split(' ')
        for (count in 1..words.size step 4) {
            yield(line(data("content" to JsonObject().apply {
                addProperty("Connect", connected)
                addProperty("Answer", words.take(count + 3).joinToString(" "))
            })))
        }
        yield(line(data("command" to "done")))
    }

    /** A tutor reply to [text], the [turn]-th message of its session. */
    fun tutorReply(text: String, turn: Int): String {
        val solution = solve(text, "tutor", "en")
        return if (solution.steps.size > 1) {
            "Let's work through it together. ${solution.steps.drop(1).joinToString("; ") { it.second }}. So the answer is ${solution.answer}."
        } else {
            "You asked: \"${text.trim()}\". That is message $turn of our chat — which part should we look at first?"
        }
    }

    /** A transcript of a WAV recording: its length, since this stand-in does no recognition. */
    fun transcript(wav: ByteArray): String {
        if (wav.size < 44 || String(wav, 0, 4, Charsets.US_ASCII) != "RIFF") return ""
        val le = java.nio.ByteBuffer.wrap(wav).order(java.nio.ByteOrder.LITTLE_ENDIAN)
        val byteRate = le.getInt(28).takeIf { it > 0 } ?: return ""
        return "Recording of ${fmt((wav.size - 44).toDouble() / byteRate)} seconds"
    }
}
